/*
 * Robolectric tests that drive the screens as a user would: clicks find views by visible text,
 * started activities and services are read back from shadows, and services are run by hand.
 * Helpers grant permissions before StartActivity is built, fake the running-service list, insert
 * media-store rows and open the preview with a real file. Each test checks one flow: the start
 * screen's permission gate, the share and rate links, selection through frames to an mp4, the
 * album listing, and the preview's playback, sharing, deleting and back.
 */
package com.velvebex.happyholivideomaker.activity;

import static android.Manifest.permission.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.velvebex.happyholivideomaker.*;
import com.velvebex.happyholivideomaker.service.*;
import com.velvebex.happyholivideomaker.videoview.UniversalVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;

/** Each job as a user does it; the media store, apps and services are the host's. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * openPreview sets these three, and the preview tests read them afterwards.
     */
    private File song;
    private Uri songUri;
    private ActivityController<VideoviewActivity> preview;

    /**
     * Clicks the first view whose text contains word, ignoring case, so "Create" would also match
     * "Create Story" on the same screen; when nothing matches, get(0) throws.
     */
    private static void click(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Each call consumes one started-activity intent; null means none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String nextScreen(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    /** Answers the permission dialog as the permissions stand; returns what it asked for. */
    private static List<String> answerDialog(Activity activity) {
        // The permission request appears as a started activity. Its result is delivered with
        // permissions as they are granted at that moment, so granting first and then answering
        // counts as a yes.
        Intent request = next(activity);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        return asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    /**
     * Grants before building, so the screen sees the permissions from its first lifecycle call.
     */
    private StartActivity start(String... granted) {
        shadowOf(app).grantPermissions(granted);
        return Robolectric.setupActivity(StartActivity.class);
    }

    /**
     * Replaces the shadow's whole running-service list with this one entry, so isServiceRunning
     * sees only it until the next call.
     */
    private void running(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, service);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(asList(info));
    }

    @Test
    public void opensFullScreenWithFontAndAsksForPermissions() {
        StartActivity activity = start();
        assertNotNull(AppConstants.typeface);
        // Only the 1024 bit is compared, so other window flags don't matter.
        assertEquals(1024, activity.getWindow().getAttributes().flags & 1024);
        // The first request asks for camera as well as storage, in this order.
        assertEquals(asList(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), answerDialog(activity));
    }

    @Test
    public void deniedGateOpensNothingAndAsksAgainThenGrantLoadsImages() {
        StartActivity activity = start();
        // Nothing is granted yet, so this answer leaves every permission denied.
        answerDialog(activity);
        click(activity, "My Story");
        // With storage still denied, My Story asks again for just the two storage permissions.
        assertEquals(asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), answerDialog(activity));
        assertNull(next(activity));
        // The row goes into the media store while storage is still denied; the later grant lets
        // the image list pick it up.
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "holi.jpg");
        click(activity, "Create Story");
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        answerDialog(activity);
        assertNull(next(activity));
        // Checks that initData read the added row through its _data path.
        assertTrue(MyApplication.getInstance().images.get(0).endsWith(".jpg"));
    }

    @Test
    public void createStoryLeavesEditModeAndOpensSelection() {
        // Set to true first, so the test shows that Create Story resets it.
        MyApplication.isEditMode = true;
        StartActivity activity = start(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        click(activity, "Create Story");
        assertFalse(MyApplication.isEditMode);
        assertEquals(ImageSelectionActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void startHandsOffToProgressWhileAServiceRuns() {
        running(CreateVideoService.class);
        // With CreateVideoService reported as running and no permission granted, the start screen
        // still hands over to progress and finishes.
        StartActivity activity = start();
        assertEquals(ProgressActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAppSendsTheMessageAndLinkAndRateUsOpensItOrSaysThereIsNoStore() {
        StartActivity activity = start();
        click(activity, "Share App");
        assertEquals(AppConstants.shareMessage + AppConstants.appUrl, next(activity).getStringExtra(Intent.EXTRA_TEXT));
        click(activity, "Rate Us");
        assertEquals(AppConstants.appUrl, next(activity).getDataString());
        // checkActivities(true) makes starting an activity with no handler throw, so the second
        // Rate Us takes the no-store path.
        shadowOf(app).checkActivities(true);
        click(activity, "Rate Us");
        // The toast text begins with a space, and the comparison is exact.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tickedPhotosBecomeAnMp4WhileProgressShows() throws IOException {
        List<String> images = MyApplication.getInstance().images;
        // Three red photos 900 pixels tall: 1600 wide is wider in shape than the frame, while 300
        // and 500 are tall.
        for (int width : new int[]{1600, 300, 500}) {
            images.add(app.getCacheDir() + "/" + width + ".png");
            Bitmap photo = Bitmap.createBitmap(width, 900, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(images.get(images.size() - 1)));
        }
        ImageSelectionActivity selection = Robolectric.setupActivity(ImageSelectionActivity.class);
        click(selection, "Create");
        assertEquals("Please select images", ShadowToast.getTextOfLatestToast());
        // With nothing ticked, Create only shows a toast and starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        // Taps 1, 2, 0, 2: image 2 is ticked and then unticked, leaving [1, 0] in tap order.
        for (int position : new int[]{1, 2, 0, 2})
            ((GridView) selection.findViewById(R.id.imageGrid)).performItemClick(null, position, position);
        click(selection, "Create");
        assertEquals(ProgressActivity.class.getName(), nextScreen(selection));
        Intent ticked = shadowOf(app).getNextStartedService();
        assertEquals(asList(images.get(1), images.get(0)), ticked.getStringArrayListExtra(ImageCreatorService.EXTRA_IMAGES));

        // Reported as running, so the progress screen keeps waiting while the services are run by
        // hand.
        running(ImageCreatorService.class);
        ProgressActivity progress = Robolectric.setupActivity(ProgressActivity.class);
        Robolectric.buildIntentService(ImageCreatorService.class, ticked).handleIntent();
        // The tall photo is fitted and centred on black.
        Bitmap frame = BitmapFactory.decodeFile(app.getCacheDir() + "/frames/frame0000.jpg");
        // frame0000 is the 300x900 photo: scale = min(640/300, 480/900) = 0.533, so it is drawn
        // 160x480 from x 240 to 400. That puts x 10 in the black band and x 320 in red, and the
        // bounds allow for JPEG error.
        assertTrue(Color.red(frame.getPixel(10, 240)) < 16 && Color.red(frame.getPixel(320, 240)) > 240);
        // The intent that ImageCreatorService started for CreateVideoService is also run by hand.
        Robolectric.buildIntentService(CreateVideoService.class, shadowOf(app).getNextStartedService()).handleIntent();
        File video = AppConstants.videoFolder().listFiles()[0];
        assertTrue(video.getName().endsWith(".mp4") && video.length() > 1000);
        // The new path must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
        // Three seconds of checks, with ImageCreatorService still listed, open nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(next(progress));
        // Replacing the list with an activity class leaves neither service listed, so the next
        // check opens the album.
        running(StartActivity.class);
        // One more second lets the pending one-second check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MyAlbumActivity.class.getName(), nextScreen(progress));
        assertTrue(progress.isFinishing());
    }

    @Test
    public void albumListsVideosNewestFirstAndOpensThePreview() throws IOException {
        File folder = AppConstants.videoFolder();
        folder.mkdirs();
        for (String name : new String[]{"old.mp4", "new.mp4", "notes.txt"}) {
            new File(folder, name).createNewFile();
            // new.mp4 gets the later time, so it must be listed first; notes.txt is there to be
            // filtered out.
            new File(folder, name).setLastModified(name.startsWith("new") ? 2000000 : 1000000);
        }
        ListView list = Robolectric.setupActivity(MyAlbumActivity.class).findViewById(R.id.videoList);
        // Two rows, because the .txt file is excluded.
        assertEquals(2, list.getCount());
        assertEquals("new.mp4", list.getItemAtPosition(0));
        // Tapping row 1 must send old.mp4's full path and position 1.
        list.performItemClick(null, 1, 1);
        Intent intent = next((Activity) list.getContext());
        assertEquals(folder + "/old.mp4", intent.getStringExtra("song"));
        assertEquals(1, intent.getIntExtra("position", -1));
    }

    /** A row as the media scanner adds it. */
    private Uri addMedia(Uri table, String name) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Only the display name is set; the returned Uri names the new row.
        return resolver.insert(table, row);
    }

    /** A saved and scanned video, opened as the album does. */
    private VideoviewActivity openPreview() throws IOException {
        songUri = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "story.mp4");
        // The _data path the store assigned is read back, and a real empty file is created there,
        // so the preview and the delete have a file to work on.
        Cursor cursor = resolver.query(songUri, new String[]{"_data"}, null, null, null);
        cursor.moveToFirst();
        song = new File(cursor.getString(0));
        song.getParentFile().mkdirs();
        song.createNewFile();
        preview = Robolectric.buildActivity(VideoviewActivity.class, new Intent().putExtra("song", song.getPath()).putExtra("position", 0)).setup();
        // Runs posted main-thread work so the preview has finished setting up before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
        return preview.get();
    }

    private static UniversalVideoView video(VideoviewActivity activity) {
        return activity.findViewById(R.id.videoView);
    }

    private static void assertBackToAlbum(VideoviewActivity activity) {
        Intent intent = next(activity);
        assertEquals(MyAlbumActivity.class.getName(), intent.getComponent().getClassName());
        // The flags comparison is exact, so any flag besides clear-top fails it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewPlaysTheSongAndKeepsItsPositionAcrossPauseAndRecreation() throws IOException {
        VideoviewActivity activity = openPreview();
        assertEquals(song.getPath(), shadowOf(video(activity)).getVideoPath());
        // Playback starts on its own when the preview opens.
        assertTrue(video(activity).isPlaying());
        click(activity, "Play / Pause");
        assertFalse(video(activity).isPlaying());
        click(activity, "Play / Pause");
        // After a seek to 1500 ms, pausing, stopping and recreating the activity must restore the
        // same position.
        video(activity).seekTo(1500);
        preview.pause().stop().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, video(preview.get()).getCurrentPosition());
    }

    @Test
    public void shareButtonsSendToInstalledAppsOrSayItIsMissing() throws IOException {
        // Only WhatsApp is registered as installed, so the Skype button finds nothing to send to.
        shadowOf(app.getPackageManager()).addPackage("com.whatsapp");
        VideoviewActivity activity = openPreview();
        activity.findViewById(R.id.BtnWhatsapp).performClick();
        Intent sent = next(activity);
        assertEquals("com.whatsapp", sent.getPackage());
        // The shared stream is the media-store Uri, not the file path.
        assertEquals(songUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.BtnSkype).performClick();
        assertEquals("Application is not currently installed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.BtnMore).performClick();
        // More opens a chooser rather than a fixed app.
        assertEquals(Intent.ACTION_CHOOSER, next(activity).getAction());
    }

    @Test
    public void deleteOkRemovesTheVideoAndNoKeepsIt() throws IOException {
        VideoviewActivity activity = openPreview();
        activity.findViewById(R.id.BtnDelete).performClick();
        // Answering No must keep the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.frmNo).performClick();
        assertTrue(song.exists());
        activity.findViewById(R.id.BtnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.frmOk).performClick();
        assertFalse(song.exists());
        // OK also removes the media-store row, so a query on its Uri finds nothing.
        assertEquals(0, resolver.query(songUri, null, null, null, null).getCount());
        assertBackToAlbum(activity);
    }

    @Test
    public void backReturnsToTheAlbumAndTheBannerIsLoaded() throws IOException {
        VideoviewActivity activity = openPreview();
        // The AdView stub sets its text to "Ad" in loadAd, so the text shows the banner was
        // loaded.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.banner_AdView)).getText().toString());
        activity.findViewById(R.id.Btnback).performClick();
        assertBackToAlbum(activity);
    }
}
