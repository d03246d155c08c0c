package com.velvebex.happyholivideomaker.activity;

import static android.Manifest.permission.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.velvebex.happyholivideomaker.MyApplication;
import com.velvebex.happyholivideomaker.service.CreateVideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private StartActivity start(String... granted)
    {
        shadowOf(app).grantPermissions(granted);
        return Robolectric.setupActivity(StartActivity.class);
    }

    static void click(Activity activity, String word)
    {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Answers the pending permission dialog, after the test has set the permissions; returns what it asked for. */
    private static List<String> answerDialog(Activity activity)
    {
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        return asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    private Intent nextStarted(Activity activity)
    {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensFullScreenWithFontAndAsksForPermissions()
    {
        StartActivity activity = start();
        assertNotNull(AppConstants.typeface);
        assertEquals(1024, activity.getWindow().getAttributes().flags & 1024);
        assertEquals(asList(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), answerDialog(activity));
    }

    @Test
    public void deniedGateOpensNothingAndAsksAgainThenGrantLoadsImages()
    {
        StartActivity activity = start();
        answerDialog(activity);
        click(activity, "My Story");
        assertEquals(asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), answerDialog(activity));
        assertNull(nextStarted(activity));

        for (int dateAdded : new int[]{100, 200}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, dateAdded + ".jpg");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            row.clear();
            row.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
            app.getContentResolver().update(uri, row, null, null);
        }
        click(activity, "Create Story");
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        answerDialog(activity);
        assertNull(nextStarted(activity));
        List<String> images = MyApplication.getInstance().images;
        assertEquals(2, images.size());
        assertTrue(images.get(0), images.get(0).contains("/200"));
    }

    @Test
    public void createStoryLeavesEditModeAndOpensSelection()
    {
        MyApplication.isEditMode = true;
        StartActivity activity = start(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        click(activity, "Create Story");
        assertFalse(MyApplication.isEditMode);
        assertEquals(ImageSelectionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void handsOffToProgressWhileAServiceRuns()
    {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CreateVideoService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        StartActivity activity = start();
        assertEquals(ProgressActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateUsOpensTheStoreOrSaysThereIsNone()
    {
        StartActivity activity = start();
        answerDialog(activity);
        click(activity, "Rate Us");
        assertEquals(AppConstants.appUrl, nextStarted(activity).getDataString());
        shadowOf(app).checkActivities(true);
        click(activity, "Rate Us");
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppSendsTheMessageAndLink()
    {
        StartActivity activity = start();
        answerDialog(activity);
        click(activity, "Share App");
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(AppConstants.shareMessage + AppConstants.appUrl, intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
