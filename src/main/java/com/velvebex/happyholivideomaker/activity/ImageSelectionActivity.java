/*
 * Shows MyApplication's image list in a grid, with the adapter backed directly by that list, so
 * the grid holds whatever the list holds when the screen opens. Taps toggle a path in the selected
 * list and redraw the grid. Create sends the selected paths to ImageCreatorService in tap order,
 * opens ProgressActivity and closes this screen.
 */
package com.velvebex.happyholivideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvebex.happyholivideomaker.MyApplication;
import com.velvebex.happyholivideomaker.R;
import com.velvebex.happyholivideomaker.service.ImageCreatorService;

import java.util.ArrayList;

/** Shows the loaded images; the ticked ones, in the order ticked, become the story. */
public class ImageSelectionActivity extends AppCompatActivity {
    private final ArrayList<String> selected = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selection_activity);
        // Layout resource 0 is never inflated, because getView is overridden and builds its own
        // ImageView.
        adapter = new ArrayAdapter<String>(this, 0, MyApplication.getInstance().images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView == null ? new ImageView(ImageSelectionActivity.this) : (ImageView) convertView;
                // Each cell is 240 pixels tall and as wide as its column; the thumbnail is
                // centre-cropped to fill it.
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 240));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The path is kept as the view's tag, so a recycled cell that already shows this
                // image skips decoding; only a changed path triggers a new decode at the smallest
                // power-of-two size still covering 120x120.
                if (!getItem(position).equals(view.getTag())) {
                    view.setTag(getItem(position));
                    view.setImageBitmap(ImageCreatorService.decode(getItem(position), 120, 120));
                }
                // A ticked image is dimmed.
                view.setAlpha(selected.contains(getItem(position)) ? 0.4f : 1f);
                return view;
            }
        };
        GridView grid = findViewById(R.id.imageGrid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // remove returns true when the path was already ticked, so a second tap unticks it;
            // otherwise the path is appended, which keeps tap order. For example, taps on 1, 2, 0,
            // 2 leave [1, 0].
            if (!selected.remove(adapter.getItem(position)))
                selected.add(adapter.getItem(position));
            // Redraws the grid so the dimming of the changed cells updates.
            adapter.notifyDataSetChanged();
        });
    }

    public void Create(View view) {
        // When nothing is ticked, it only shows a toast and starts nothing.
        if (selected.isEmpty()) {
            Toast.makeText(this, "Please select images", Toast.LENGTH_SHORT).show();
            return;
        }
        // ImageCreatorService reads the list back under the same EXTRA_IMAGES key.
        startService(new Intent(this, ImageCreatorService.class).putStringArrayListExtra(ImageCreatorService.EXTRA_IMAGES, selected));
        startActivity(new Intent(this, ProgressActivity.class));
        finish();
    }
}
