/*
 * Lists the .mp4 names in the video folder and rescans on every onResume, so videos made or
 * deleted elsewhere show up on return. A tap looks up the name at the tapped position in the same
 * list the adapter shows, then sends its full path as "song" and the position to
 * VideoviewActivity.
 */
package com.velvebex.happyholivideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velvebex.happyholivideomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Lists the app's videos, newest first; a tap opens the preview. */
public class MyAlbumActivity extends AppCompatActivity {
    private final ArrayList<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_album_activity);
        ((ListView) findViewById(R.id.videoList)).setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, VideoviewActivity.class).putExtra("song", new File(AppConstants.videoFolder(), names.get(position)).getPath()).putExtra("position", position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only names ending in .mp4 are kept, so any other file in the folder is hidden.
        File[] files = AppConstants.videoFolder().listFiles((dir, name) -> name.endsWith(".mp4"));
        // listFiles gives null when the folder doesn't exist yet, such as before the first video;
        // the empty array then gives an empty list.
        if (files == null)
            files = new File[0];
        // Comparing b before a sorts by last-modified time in descending order. For example, times
        // 2000000 and 1000000 put new.mp4 above old.mp4.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        names.clear();
        for (File video : files)
            names.add(video.getName());
        ((ListView) findViewById(R.id.videoList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
