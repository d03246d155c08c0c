/*
 * Keeps app-wide state in one Application object: a static handle set in onCreate, an edit-mode
 * flag, the current project, and the list of device image paths that initData fills from the media
 * store. isServiceRunning lets screens check whether a given service class is among the running
 * services.
 */
package com.velvebex.happyholivideomaker;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvebex.happyholivideomaker.data.ProjectData;

import java.util.ArrayList;

public class MyApplication extends Application {
    /**
     * Set only in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApplication instance;
    public static boolean isEditMode;
    private ProjectData projectData;
    /** The device's image paths, newest first. */
    public final ArrayList<String> images = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void setProjectData(ProjectData projectData) {
        this.projectData = projectData;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for Integer.MAX_VALUE entries means no running service is left out; a match is on
        // the full class name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE))
            if (serviceClass.getName().equals(info.service.getClassName()))
                return true;
        return false;
    }

    public void initData() {
        // Cleared first, so a second call replaces the list rather than appending duplicates.
        images.clear();
        // Only the _data path column is read, most recently added first; a null cursor leaves the
        // list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, "date_added DESC");
        if (cursor == null)
            return;
        while (cursor.moveToNext())
            images.add(cursor.getString(0));
        cursor.close();
    }
}
