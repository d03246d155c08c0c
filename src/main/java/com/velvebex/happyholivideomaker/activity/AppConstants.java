/*
 * Holds constants shared across screens: the store link and share text, the font asset path, a
 * typeface slot filled at runtime, and the movies subfolder for videos.
 */
package com.velvebex.happyholivideomaker.activity;

import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;

/** Values shared by the screens and services; videoFolder() holds the finished stories. */
public class AppConstants {
    public static final String appUrl = "market://details?id=com.velvebex.happyholivideomaker";
    public static final String shareMessage = "Make your Holi photos into a video story: ";
    public static final String fontAssetPath = "fonts/app_font.ttf";
    public static Typeface typeface;

    /**
     * Builds a new File on each call and never creates the folder; writers call mkdirs themselves.
     */
    public static File videoFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "HappyHoliVideoMaker");
    }
}
