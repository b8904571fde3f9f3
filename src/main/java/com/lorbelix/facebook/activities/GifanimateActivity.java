/*
 * Shows an animated GIF read from a local file whose path arrives as the "gif" extra, with an up
 * arrow in the action bar that closes the screen.
 */
package com.lorbelix.facebook.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lorbelix.facebook.R;

import java.io.File;

/**
 * Plays the GIF file whose path comes as the "gif" extra.
 */
public class GifanimateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // asGif makes Glide decode the file as an animation, so it plays instead of showing one
        // frame; the "gif" extra must be set, because new File rejects null.
        Glide.with(this).asGif().load(new File(getIntent().getStringExtra("gif"))).into((ImageView) findViewById(R.id.gif));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
