/*
 * Builds a layout holding a single Play / Pause button that toggles the video view bound through
 * setVideoView. UniversalVideoView.setMediaController does that binding, and it has to happen
 * before the first click, since the listener calls methods on videoView.
 */
package com.velvebex.happyholivideomaker.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/** The preview's controls: one button that plays or pauses the bound UniversalVideoView. */
public class UniversalMediaController extends LinearLayout {
    private UniversalVideoView videoView;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button playPauseButton = new Button(context);
        playPauseButton.setText("Play / Pause");
        playPauseButton.setOnClickListener(v -> {
            if (videoView.isPlaying())
                videoView.pause();
            else
                videoView.start();
        });
        addView(playPauseButton);
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
    }
}
