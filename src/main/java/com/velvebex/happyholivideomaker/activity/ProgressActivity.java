/*
 * Checks once a second, on the main thread, whether ImageCreatorService or CreateVideoService is
 * still running, and opens MyAlbumActivity and finishes once neither is. The first check runs a
 * second after onCreate. Each busy check posts itself again, and onDestroy removes any pending
 * post so a closed screen never opens the album.
 */
package com.velvebex.happyholivideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.velvebex.happyholivideomaker.MyApplication;
import com.velvebex.happyholivideomaker.R;
import com.velvebex.happyholivideomaker.service.CreateVideoService;
import com.velvebex.happyholivideomaker.service.ImageCreatorService;

/** Shown while the video is made; opens the album once neither service runs. */
public class ProgressActivity extends AppCompatActivity implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void run() {
        // Both services are checked because the work passes from ImageCreatorService to
        // CreateVideoService.
        if (MyApplication.isServiceRunning(this, ImageCreatorService.class) || MyApplication.isServiceRunning(this, CreateVideoService.class)) {
            handler.postDelayed(this, 1000);
            return;
        }
        startActivity(new Intent(this, MyAlbumActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_activity);
        handler.postDelayed(this, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(this);
        super.onDestroy();
    }
}
