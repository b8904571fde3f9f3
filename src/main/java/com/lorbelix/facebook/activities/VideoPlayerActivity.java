/*
 * Plays a video from the URL in the "vid" intent extra in a VideoView with media controls, and
 * shows a cancelable buffering dialog until the player is prepared. onCreate sets up the Up button
 * and loads a banner ad when the ads string resource is "1". It then reads the URL, shows the
 * dialog and only then calls playVideo, because playVideo and its prepared listener both dismiss
 * that dialog. If playback setup throws, the activity closes and hands the URL to
 * MediaUtils.streamMedia instead.
 */
package com.lorbelix.facebook.activities;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import ads.BannerAdHelper;

import com.lorbelix.facebook.R;

import utils.MediaUtils;

public class VideoPlayerActivity extends AppCompatActivity {
	/**
	 * Each instance has its own dialog. onCreate shows it, and both the prepared listener and the
	 * error path dismiss it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Stays empty when the intent carries no "vid" extra; playVideo parses whatever value is here.
	 */
	private String videoUrl = "";
	VideoView videoView;

	private void playVideo() {
		try {
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);
			Uri uri = Uri.parse(videoUrl);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(uri);
			videoView.requestFocus();
			// Playback starts only after preparation completes, and the buffering dialog closes at
			// that same moment, so it covers the whole preparation time.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					progressDialog.dismiss();
					videoView.start();
				}
			});
		} catch (Exception e) {
			progressDialog.dismiss();
			System.out.println("Video Play Error :" + e.toString());
			// The screen is closed before the fallback runs, and the URL is passed to
			// MediaUtils.streamMedia; any exception from that call is caught here and goes no
			// further.
			finish();
			try {
				MediaUtils.streamMedia(videoUrl, VideoPlayerActivity.this);
			} catch (Exception exception) {
				exception.getStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		LinearLayout unitsAds = findViewById(R.id.unitads);
		if (getResources().getString(R.string.ads).toLowerCase().equals("1"))
			BannerAdHelper.loadBanner(this, unitsAds, getString(R.string.admob_banner_home));

		if (getIntent().hasExtra("vid"))
			videoUrl = getIntent().getStringExtra("vid");

		videoView = findViewById(R.id.videoView);
		// Must run before playVideo, which dismisses this dialog on both its success and failure
		// paths. Being cancelable lets the user close the dialog with Back while preparation
		// continues.
		progressDialog = ProgressDialog.show(this, "", "Buffering video...", true);
		progressDialog.setCancelable(true);

		playVideo();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The action bar Up button closes this screen, returning to whatever started it.
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
