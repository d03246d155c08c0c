/*
 * Previews a saved video and offers playback, deletion and sharing. onCreate reads the file path
 * from the intent extras and looks up the matching MediaStore entry to get a content URI. It then
 * wires the delete, back and share buttons, starts playback and loads a banner ad. The share
 * handler sends that URI as EXTRA_STREAM, and the delete dialog uses it to remove the MediaStore
 * row. seekPosition carries the playback position: onPause captures it, the instance-state methods
 * keep it across recreation, and startPlayback seeks to it.
 */
package com.velvebex.happyholivideomaker.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvebex.happyholivideomaker.R;
import com.velvebex.happyholivideomaker.videoview.UniversalMediaController;
import com.velvebex.happyholivideomaker.videoview.UniversalVideoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

@SuppressLint("WrongConstant")
public class VideoviewActivity extends AppCompatActivity implements View.OnClickListener, UniversalVideoView.PlaybackCallback {
    LinearLayout facebookButton;
    ImageView backButton;
    Bundle extras;
    LinearLayout hikeButton;
    LinearLayout instagramButton;
    LinearLayout messengerButton;
    int position = 0;
    UniversalMediaController mediaController;
    LinearLayout moreButton;
    /**
     * File path from the "song" extra. It serves as the playback path, the MediaStore search term
     * and the file to delete. It stays the empty string only when the intent carries no extras at
     * all.
     */
    String songPath = "";
    LinearLayout skypeButton;
    LinearLayout twitterButton;
    TextView titleView;
    UniversalVideoView videoView;
    LinearLayout whatsappButton;
    Intent shareIntent;
    View videoLayout;
    /**
     * Both hold the same MediaStore content URI: videoUri for sharing and contentUri for deleting
     * the row. Both stay null when findVideoByPath finds no matching entry.
     */
    Uri videoUri,contentUri;
    /**
     * Playback position captured on pause and kept across instance-state saves. A value of 0 means
     * playback starts from the beginning.
     */
    private int seekPosition;
    ImageView deleteButton;
    private AdView adView;

    /**
     * Reads the _id column as a long and returns it as text, ready to append to a content URI. It
     * throws if the cursor has no _id column.
     */
    public static String getVideoId(Cursor cursor) {
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }

    /**
     * Searches external video entries whose _data contains the path anywhere, since the LIKE
     * pattern has % on both sides, sorted by descending _id, and keeps only the first row. For
     * example, the path /x/a.mp4 also matches /x/a.mp4.bak, and when several rows match, the
     * highest _id wins. With no match, both URIs are left unchanged. managedQuery ties the cursor
     * to this activity's lifecycle.
     */
    public void findVideoByPath(Context context, String videoPath) {
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added", "album"}, "_data  like ?", new String[]{"%" + videoPath + "%"}, " _id DESC");
        if (cursor.moveToFirst()) {
            try {
                videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getVideoId(cursor));
                contentUri = videoUri;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With FLAG_ACTIVITY_CLEAR_TOP, an album screen already in the
        // stack is reused, and the screens above it are cleared.
        Intent backIntent = new Intent(getApplicationContext(), MyAlbumActivity.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backIntent);
        finish();
    }

    /**
     * Asks the package manager for the package's info and treats NameNotFoundException as not
     * installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Builds a fresh video share intent on every click, with the content URI as the stream. Each
     * app button pins the intent to that app's package when the app is installed, and otherwise
     * shows a toast. If no MediaStore match was found, the stream extra is null.
     */
    @Override
    public void onClick(View v) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        switch (v.getId()) {
            case R.id.BtnFacebook:
                if (isPackageInstalled("com.facebook.katana")) {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                    return;
                }
                Toast.makeText(this, "Application is not currently installed", Toast.LENGTH_LONG).show();
                return;
            case R.id.BtnHike:
                if (isPackageInstalled("com.bsb.hike")) {
                    shareIntent.setPackage("com.bsb.hike");
                    startActivity(shareIntent);
                    return;
                }
                Toast.makeText(this, "Application is not currently installed", Toast.LENGTH_LONG).show();
                return;
            case R.id.BtnInstagram:
                if (isPackageInstalled("com.instagram.android")) {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                    return;
                }
                Toast.makeText(this, "Application is not currently installed", Toast.LENGTH_LONG).show();
                return;
            case R.id.BtnMessenger:
                if (isPackageInstalled("com.facebook.orca")) {
                    shareIntent.setPackage("com.facebook.orca");
                    startActivity(shareIntent);
                    return;
                }
                Toast.makeText(this, "Application is not currently installed", Toast.LENGTH_LONG).show();
                return;
            case R.id.BtnMore:
                startActivity(Intent.createChooser(shareIntent, "Share Video"));
                return;
            case R.id.BtnSkype:
                if (isPackageInstalled("com.skype.raider")) {
                    shareIntent.setPackage("com.skype.raider");
                    startActivity(shareIntent);
                    return;
                }
                Toast.makeText(this, "Application is not currently installed", Toast.LENGTH_LONG).show();
                return;
            case R.id.BtnTwitter:
                if (isPackageInstalled("com.twitter.android")) {
                    shareIntent.setPackage("com.twitter.android");
                    startActivity(shareIntent);
                    return;
                }
                Toast.makeText(this, "Application is not currently installed", Toast.LENGTH_LONG).show();
                return;
            case R.id.BtnWhatsapp:
                if (isPackageInstalled("com.whatsapp")) {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                    return;
                }
                Toast.makeText(this, "Application is not currently installed", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoviewactivity);
        this.extras = getIntent().getExtras();
        if (this.extras != null) {
            this.songPath = this.extras.getString("song");
            this.position = this.extras.getInt("position", 0);
        }
        // Any exception from the lookup is ignored, so the screen still opens, just without a
        // content URI.
        try {
            findVideoByPath(getApplicationContext(), this.songPath);
        } catch (Exception e) {
        }
        this.backButton = findViewById(R.id.Btnback);
        this.titleView = findViewById(R.id.Title);
        this.deleteButton = findViewById(R.id.BtnDelete);
        this.titleView.setText("Preview");
        this.videoLayout = findViewById(R.id.video_layout);
        this.videoView = findViewById(R.id.videoView);
        this.mediaController = findViewById(R.id.media_controller);
        this.videoView.setMediaController(this.mediaController);
        startPlayback();
        this.videoView.setVideoViewCallback(this);
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(VideoviewActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so the dialog closes only through its No or OK buttons.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_delete);
                // A transparent window background, so only the dialog layout's own
                // background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.findViewById(R.id.frmNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The file and its MediaStore row are deleted only when the file exists. The row
                // is matched by both the content URI and the _data path, and a failure removing it
                // is ignored. Navigation back to the album runs whether or not anything was
                // deleted.
                dialog.findViewById(R.id.frmOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        File file = new File(songPath);
                        if (file.exists()) {
                            file.delete();
                            try {
                                getContentResolver().delete(contentUri, "_data=?", new String[]{songPath});
                            } catch (Exception e) {
                            }
                        }
                        VideoviewActivity.this.onBackPressed();
                    }
                });
                dialog.show();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoviewActivity.this.onBackPressed();
            }
        });
        // Every share button uses this activity's onClick, which tells them apart by view id.
        this.facebookButton = findViewById(R.id.BtnFacebook);
        this.whatsappButton = findViewById(R.id.BtnWhatsapp);
        this.instagramButton = findViewById(R.id.BtnInstagram);
        this.messengerButton = findViewById(R.id.BtnMessenger);
        this.twitterButton = findViewById(R.id.BtnTwitter);
        this.skypeButton = findViewById(R.id.BtnSkype);
        this.hikeButton = findViewById(R.id.BtnHike);
        this.moreButton = findViewById(R.id.BtnMore);
        this.facebookButton.setOnClickListener(this);
        this.whatsappButton.setOnClickListener(this);
        this.instagramButton.setOnClickListener(this);
        this.messengerButton.setOnClickListener(this);
        this.twitterButton.setOnClickListener(this);
        this.skypeButton.setOnClickListener(this);
        this.hikeButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        // Loads the banner with a default request built by the ads library.
        adView = findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


    }

    /**
     * The path is set inside a runnable posted to the layout's message queue, which runs only
     * after onCreate returns. That means start() below reaches the view before the path and any
     * seek have been applied.
     */
    private void startPlayback() {
        this.videoLayout.post(new Runnable() {
            @Override
            public void run() {
                VideoviewActivity.this.videoView.setVideoPath(songPath);
                VideoviewActivity.this.videoView.requestFocus();
                // A stored position of 0 means playback starts from the beginning. Seeking after
                // the path is set and saved state restored keeps the position.
                if (VideoviewActivity.this.seekPosition > 0) {
                    VideoviewActivity.this.videoView.seekTo(VideoviewActivity.this.seekPosition);
                }
            }
        });
        this.videoView.start();
    }

    /**
     * Buffering and playback events from the video view need no handling on this screen.
     */
    @Override
    public void onBufferingStarted(MediaPlayer mp) {
    }

    @Override
    public void onBufferingEnded(MediaPlayer mp) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is stored only while the video is playing, so pausing an already paused
        // video keeps the earlier value.
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.seekPosition = this.videoView.getCurrentPosition();
            this.videoView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent, which startPlayback treats as starting from the
        // beginning.
        this.seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onRestoreInstanceState reads.
        outState.putInt("SEEK_POSITION_KEY", this.seekPosition);
    }

    @Override
    public void onPlaybackStarted(MediaPlayer mp) {
    }

    @Override
    public void onPlaybackPaused(MediaPlayer mp) {
    }

    /**
     * Fullscreen changes are ignored, because onCreate already makes the window fullscreen.
     */
    @Override
    public void onFullscreenChanged(boolean isFullScreen) {
    }
}
