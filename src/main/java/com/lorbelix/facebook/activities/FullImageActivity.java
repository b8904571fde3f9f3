/*
 * Shows one story item full screen. Picasso loads the "url" extra into the image, and the download
 * button passes the "video" extra to DownloadHelper. When the two extras differ, a play button
 * opens VideoPlayerActivity with "vid" set to the video address. The up arrow in the action bar
 * closes the screen.
 */
package com.lorbelix.facebook.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.facebook.R;
import com.squareup.picasso.Picasso;

import utils.DownloadHelper;

/**
 * One story item: its image ("url"), a download of its address ("video") and, for a video, play.
 */
public class FullImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final String url = getIntent().getStringExtra("url");
        // This extra must be present, since the comparison below calls equals on it; for an image
        // the caller sends the same string as "url".
        final String video = getIntent().getStringExtra("video");
        Picasso.get().load(url).into((ImageView) findViewById(R.id.full_image));
        findViewById(R.id.download).setOnClickListener(v -> DownloadHelper.downloadWithPermission(video, this));
        // An image's address is the image itself; a video's differs from its thumbnail's.
        if (!video.equals(url)) {
            View play = findViewById(R.id.play);
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(v -> startActivity(new Intent(this, VideoPlayerActivity.class).putExtra("vid", video)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; every other item falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
