/*
 * Checks and requests the storage read and write permissions for one activity. isRequired stays
 * true while either permission is not granted. show asks for both with request code 102, so the
 * activity gets the answer under that code.
 */
package com.velvebex.happyholivideomaker.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Holds the story screens back until storage can be read and written. */
public class StartupGate {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Activity activity;

    public StartupGate(Activity activity) {
        this.activity = activity;
    }

    public boolean isRequired() {
        for (String permission : PERMISSIONS)
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return true;
        return false;
    }

    public void show() {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 102);
    }
}
