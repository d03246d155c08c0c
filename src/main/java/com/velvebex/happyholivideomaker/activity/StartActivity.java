/*
 * Acts as the launcher screen. On creation it hides the title bar and goes fullscreen, and on
 * Android 6.0 and later it asks for camera and storage permissions when camera access is denied.
 * It then either hands off to the progress screen while a video or image service is still running,
 * or shows the start layout and runs the startup check. The check keeps a StartupGate in a field.
 * The project buttons consult it and show it instead of navigating while it still reports as
 * required. MyApplication's initData() runs once the gate is not required, either right after the
 * check or when a permission result arrives.
 */
package com.velvebex.happyholivideomaker.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.velvebex.happyholivideomaker.MyApplication;
import com.velvebex.happyholivideomaker.R;
import com.velvebex.happyholivideomaker.util.StartupGate;
import com.velvebex.happyholivideomaker.service.CreateVideoService;
import com.velvebex.happyholivideomaker.service.ImageCreatorService;

public class StartActivity extends AppCompatActivity
{

    /**
     * Created by runStartupCheck and read by the two project buttons and the permission callback.
     */
    StartupGate startupGate;

    /**
     * True when MyApplication reports either background service as running. onCreate uses this to
     * choose between the progress screen and the start layout.
     */
    private boolean isAnyServiceRunning() {
        return MyApplication.isServiceRunning(StartActivity.this, CreateVideoService.class) || MyApplication.isServiceRunning(StartActivity.this, ImageCreatorService.class);
    }

    /**
     * Builds a fresh gate on each call, then either shows it or, when it is not required,
     * initializes application data. Any exception from the gate or from initData is printed and
     * swallowed, so the start screen still appears.
     */
    private void runStartupCheck() {
        this.startupGate = new StartupGate(this);
        try{
        if(this.startupGate.isRequired())
            startupGate.show();
        else
            MyApplication.getInstance().initData();}
        catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Starts a new project. While the gate is still required it only shows the gate and returns.
     * Otherwise it clears edit mode and the current project data before opening image selection,
     * so the new project starts with no earlier data.
     */
    public void CreateStory(View view)
    {
    if(startupGate.isRequired()){
        try
        {
            startupGate.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return;
    }

        MyApplication.isEditMode = false;
        MyApplication.getInstance().setProjectData(null);
        startActivity(new Intent(this, ImageSelectionActivity.class));
    }
    /**
     * Opens the saved-album screen behind the same gate check as CreateStory.
     */
    public void MyStory(View view)
    {
        if(startupGate.isRequired())
        {
            try
            {
                startupGate.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return;
        }
        startActivity(new Intent(this, MyAlbumActivity.class));
    }


    /**
     * Opens the app URL with ACTION_VIEW. When no installed activity can handle it, a long toast
     * is shown instead of letting the exception escape.
     */
    public void RateUs(View view)
    {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.appUrl));
        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The shared text is the share message with the app URL appended directly, so any separator
     * between them has to be part of shareMessage.
     */
    public void ShareApp(View view)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.shareMessage + AppConstants.appUrl);
        startActivity(sendIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runtime permission requests exist only from API 23. The request is sent only when camera
        // access is denied, so missing storage access alone, with camera granted, triggers no
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                try {

                    requestPermissions(new String[]{
                                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            101);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // When a service is still working, the progress screen opens with no transition animation.
        // The start layout, font loading and startup check are all skipped.
        if (isAnyServiceRunning()) {
            try
            {
                startActivity(new Intent(this, ProgressActivity.class));
                overridePendingTransition(0, 0);
            }
            catch (NoSuchMethodError noSuchMethodError) {
                noSuchMethodError.printStackTrace();
            }
            catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
            catch (IllegalStateException illegalStateException) {
                illegalStateException.printStackTrace();
            }
            catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
            catch (ActivityNotFoundException activityNotFoundException) {
                activityNotFoundException.printStackTrace();
            }
            catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
                arrayIndexOutOfBoundsException.printStackTrace();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            // Sits after the try block, so this activity finishes whether or not the progress
            // screen could be started.
            finish();
        } else {
            setContentView(R.layout.start_activity);
            // Loads the font from assets into a static field that is shared across the app, before
            // the startup check runs.
            AppConstants.typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), AppConstants.fontAssetPath);
            runStartupCheck();
        }
    }

    /**
     * Runs when the permission dialog closes, whatever was granted or denied. initData is
     * attempted only when the gate no longer reports as required, and any failure is printed and
     * ignored.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(!startupGate.isRequired())
        {
            try
            {
                MyApplication.getInstance().initData();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
