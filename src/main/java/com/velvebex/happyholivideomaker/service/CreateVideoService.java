/*
 * On the IntentService worker thread, reads every file in ImageCreatorService's frame folder,
 * sorts them by name, and encodes each one as a frame of a new mp4 in the shared video folder. On
 * success the file is passed to the media scanner so it shows in the media store; on an
 * IOException the partial file is deleted and nothing is scanned.
 */
package com.velvebex.happyholivideomaker.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import com.velvebex.happyholivideomaker.activity.AppConstants;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** Encodes the frames that ImageCreatorService left, in order, into a new .mp4 in the video folder. */
public class CreateVideoService extends IntentService {
    /** One frame a second: each photo shows for a second. */
    private static final int FPS = 1;

    public CreateVideoService() {
        super("CreateVideoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File[] frames = ImageCreatorService.frameFolder(this).listFiles();
        // A missing or empty frame folder makes no video.
        if (frames == null || frames.length == 0)
            return;
        // File sorts by path, so the zero-padded frameNNNN names keep the order the photos were
        // ticked; for example, frame0002 sorts before frame0010.
        Arrays.sort(frames);
        File folder = AppConstants.videoFolder();
        folder.mkdirs();
        // The name is the current time in milliseconds.
        File video = new File(folder, System.currentTimeMillis() + ".mp4");
        try {
            AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(video, FPS);
            for (File frame : frames)
                encoder.encodeImage(BitmapFactory.decodeFile(frame.getPath()));
            encoder.finish();
        } catch (IOException e) {
            e.printStackTrace();
            video.delete();
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{video.getPath()}, new String[]{"video/mp4"}, null);
    }
}
