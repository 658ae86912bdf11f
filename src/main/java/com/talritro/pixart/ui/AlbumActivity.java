/*
 * Shows the pictures in AppUtils.getImageFolder() as a three-column grid. The path list is shared
 * by reference with AllImagesAdapter and rebuilt in onResume, so pictures deleted or added while
 * another screen was on top show up when this one returns. A tap passes only the grid position, as
 * the "position" extra.
 */
package com.talritro.pixart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.talritro.pixart.R;
import com.talritro.pixart.adapter.AllImagesAdapter;
import com.talritro.pixart.utils.AppUtils;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * "My Album": the saved pictures, newest first in the same order as FullScreenViewActivity, so a
 * tapped position opens the same picture there.
 */
public class AlbumActivity extends HomeActivity {

    /**
     * This is the same list object the adapter reads, and here it is cleared and refilled rather
     * than replaced, so the adapter keeps seeing the current contents.
     */
    ArrayList<String> paths = new ArrayList<>();
    AllImagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        setActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) toolbar.findViewById(R.id.tv_headerText)).setText("My Album");
        RecyclerView recycler = (RecyclerView) findViewById(R.id.rv_albumImages);
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new AllImagesAdapter(this, paths);
        adapter.setOnAllImageClickListener(new AllImagesAdapter.OnAllImageClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, FullScreenViewActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        recycler.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paths.clear();
        // listFiles() returns null when the folder does not exist or cannot be read, which leaves
        // the grid empty.
        File[] files = new File(AppUtils.getImageFolder()).listFiles();
        if (files != null) {
            // Sorts by modification time, newest first; files changed at times 3, 2 and 1 appear
            // in that order.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : files) {
                String name = file.getName();
                // The suffix check is case-sensitive, so it skips other files, such as text notes,
                // and names ending in .JPG.
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                    paths.add(file.getAbsolutePath());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // When the prefs flag is set, it is cleared and MainActivity is started before this screen
        // finishes.
        if (prefs.isActivityClear()) {
            prefs.setActivityClear(false);
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
