/*
 * On its worker thread, empties the cache frame folder, then draws each path from the EXTRA_IMAGES
 * list, scaled to fit and centred on a black 640x480 canvas, and writes it as a JPEG named by its
 * list index. When every path has been handled it starts CreateVideoService, which encodes
 * whatever frames the folder then holds. The selection grid also uses decode for its thumbnails.
 */
package com.velvebex.happyholivideomaker.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/** Turns the ticked photos, in order, into same-size frames, then hands on to CreateVideoService. */
public class ImageCreatorService extends IntentService {
    public static final String EXTRA_IMAGES = "images";
    /** Frame size; H.264 wants even sides. */
    static final int WIDTH = 640, HEIGHT = 480;

    public ImageCreatorService() {
        super("ImageCreatorService");
    }

    /**
     * CreateVideoService reads its frames from this same cache folder.
     */
    static File frameFolder(Context context) {
        return new File(context.getCacheDir(), "frames");
    }

    /** Decodes at the largest power-of-two reduction still covering width x height. */
    public static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A first pass that decodes bounds only reads the size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles while halving once more still leaves both sides at or above the
        // target. For example, 1600x900 for 640x480 stays at 1 because 900/2 = 450 < 480, while
        // 2000x2000 stops at 2, giving 1000x1000.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File folder = frameFolder(this);
        folder.mkdirs();
        // Old frames are deleted so that a shorter selection leaves no frames from an earlier run
        // for CreateVideoService to encode.
        for (File old : folder.listFiles())
            old.delete();
        ArrayList<String> paths = intent.getStringArrayListExtra(EXTRA_IMAGES);
        for (int i = 0; i < paths.size(); i++) {
            Bitmap photo = decode(paths.get(i), WIDTH, HEIGHT);
            // A path that can't be decoded is skipped, but i still advances, so the frame numbers
            // can have gaps; the name sort keeps the order anyway.
            if (photo == null)
                continue;
            Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.BLACK);
            // The smaller ratio keeps the whole photo inside the frame. For example, 1600x900
            // gives min(0.4, 0.533) = 0.4, so it is drawn 640x360 with top = 60 and black bands
            // above and below.
            float scale = Math.min((float) WIDTH / photo.getWidth(), (float) HEIGHT / photo.getHeight());
            float left = (WIDTH - photo.getWidth() * scale) / 2, top = (HEIGHT - photo.getHeight() * scale) / 2;
            // The right and bottom edges mirror left and top, which centres the photo; the filter
            // flag smooths the scaling.
            canvas.drawBitmap(photo, null, new RectF(left, top, WIDTH - left, HEIGHT - top), new Paint(Paint.FILTER_BITMAP_FLAG));
            // %04d zero-pads the index so name order matches list order up to index 9999.
            try (FileOutputStream out = new FileOutputStream(new File(folder, String.format(Locale.US, "frame%04d.jpg", i)))) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                // A failed write loses only that frame; the loop goes on.
                e.printStackTrace();
            }
        }
        startService(new Intent(this, CreateVideoService.class));
    }
}
