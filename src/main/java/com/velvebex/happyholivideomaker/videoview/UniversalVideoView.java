/*
 * Extends VideoView to report playback events to one optional PlaybackCallback. start and pause
 * notify after the player has acted, and buffering start and end come from media info events. The
 * MediaPlayer passed on is the one captured when the video became prepared.
 */
package com.velvebex.happyholivideomaker.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/** A VideoView that tells a PlaybackCallback when playback starts, pauses and buffers. */
public class UniversalVideoView extends VideoView {
    public interface PlaybackCallback {
        void onPlaybackStarted(MediaPlayer mp);

        void onPlaybackPaused(MediaPlayer mp);

        void onBufferingStarted(MediaPlayer mp);

        void onBufferingEnded(MediaPlayer mp);

        void onFullscreenChanged(boolean isFullScreen);
    }

    private PlaybackCallback callback;
    private MediaPlayer player;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the prepared player so start and pause can pass it on; a call to either before
        // preparation passes null.
        setOnPreparedListener(mp -> player = mp);
        setOnInfoListener((mp, what, extra) -> {
            // Other info codes are ignored, and returning false reports the event as not handled.
            if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                callback.onBufferingStarted(mp);
            else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                callback.onBufferingEnded(mp);
            return false;
        });
    }

    public void setVideoViewCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void setMediaController(UniversalMediaController controller) {
        // An overload, not VideoView's own setMediaController: the controller gets this view, but
        // this view keeps no reference to the controller.
        controller.setVideoView(this);
    }

    @Override
    public void start() {
        super.start();
        if (callback != null)
            callback.onPlaybackStarted(player);
    }

    @Override
    public void pause() {
        super.pause();
        if (callback != null)
            callback.onPlaybackPaused(player);
    }
}
