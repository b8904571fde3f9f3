/*
 * Shows an array of files as cards in a RecyclerView, picking a thumbnail and overlay icon by
 * media type, and handles each card's save, share and open actions. onBindViewHolder decides the
 * thumbnail. The inner holder's click handler looks up the file at the clicked position in the
 * shared array and either saves it to a folder, shares it, or opens it, with GIFs going to
 * GifanimateActivity. getSaveDirectory resolves that folder from shared preferences, creating and
 * storing a default under external storage on first use. The adapter and its holders share the
 * same file array and activity.
 */
package com.lorbelix.facebook.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.lorbelix.facebook.R;
import com.lorbelix.facebook.activities.GifanimateActivity;

import java.io.File;
import java.io.IOException;

import utils.MediaUtils;

public class FileArrayAdapter extends RecyclerView.Adapter<FileArrayAdapter.FileArrayViewHolder> {

	private File[] files;
	private Activity activity;

	public FileArrayAdapter(Activity context, File[] files) {

		this.files = files;
		this.activity = context;
	}

	@Override
	public void onBindViewHolder(@NonNull FileArrayViewHolder holder, int position) {
		// Directories skip all binding. For other files, the type checks run in the order video,
		// audio, image, PDF, and the first match decides the thumbnail. The GIF overlay is hidden
		// first and shown again only for image files ending in .gif.
		File container = files[position];
		if (!container.isDirectory()) {
			holder.iconPlayerGif.setVisibility(View.GONE);
			if (MediaUtils.isVideoFile(container.getAbsolutePath())) {
				// Videos get the play overlay, and Glide loads a frame from the file, showing the
				// placeholder until it is ready.
				holder.iconPlayer.setVisibility(View.VISIBLE);
				try {
					Glide.with(activity)
							.load(container)
							.placeholder(R.drawable.thunbails)
							.into(holder.thumbnail);
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else if (MediaUtils.isAudioFile(container.getAbsolutePath())) {
				holder.iconPlayer.setVisibility(View.GONE);
				holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));
			} else if (MediaUtils.isImageFile(container.getAbsolutePath())) {
				holder.iconPlayer.setVisibility(View.GONE);
				// The match ignores case, so "clip.GIF" also gets the GIF overlay.
				if (container.getAbsolutePath().toLowerCase().endsWith(".gif")) {
					holder.iconPlayerGif.setVisibility(View.VISIBLE);
				}
				Picasso.get().load(container).into(holder.thumbnail);
			} else if (MediaUtils.isPdfFile(container.getAbsolutePath())) {
				holder.iconPlayer.setVisibility(View.GONE);
				holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
			}

		}
	}

	@Override
	public int getItemCount() {
		return files.length;
	}

	@Override
	public FileArrayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		final View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.whatsapp_recylcer_children, viewGroup, false);

		return new FileArrayViewHolder(view);
	}

	/**
	 * Reads pref_dir from the preferences file named by pref_appname, where "DEFAULT" means no
	 * folder is set yet. A stored folder is used as is and created if missing. File.mkdir creates
	 * only the last path level, so its parent must already exist. Otherwise the path becomes
	 * external storage plus foldername, for example "<external>/<foldername>", and it is stored,
	 * so later calls take the first branch.
	 */
	String getSaveDirectory() {
		String filePath;
		SharedPreferences pref = activity.getSharedPreferences(activity.getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
		if (!pref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
			filePath = pref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT");
			File filePathObj = new File(filePath);
			if (!filePathObj.exists()) {
				filePathObj.mkdir();
			}
		} else {
			filePath = Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.foldername);
			File fileExists = new File(filePath);
			if (!fileExists.exists()) {
				fileExists.mkdir();
			}
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(activity.getResources().getString(R.string.pref_dir), filePath);
			// apply writes to disk in the background, but the in-memory value is visible to the
			// next getString right away.
			editor.apply();
		}
		return filePath;
	}

	/*
	 * --------------------------------------------------------------------------------
	 * --------------------- VH Classes
	 * -----------------------------------
	 * -----------------------------------
	 * -----------------------------------
	 * --------------------------------------------------------------------------------
	 */
	class FileArrayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView thumbnail;
		private ImageView saveButton, viewButton;
		private ImageView iconPlayer, iconPlayerGif;
		private CardView cardView;

		/**
		 * The holder is the click listener for the save button, the view button and the card;
		 * onClick tells them apart by view id.
		 */
		FileArrayViewHolder(View itemView) {
			super(itemView);
			this.thumbnail = itemView.findViewById(R.id.thumbnail);
			this.iconPlayer = itemView.findViewById(R.id.iconplayer);
			this.iconPlayerGif = itemView.findViewById(R.id.iconplayergif);
			this.saveButton = itemView.findViewById(R.id.save);
			this.viewButton = itemView.findViewById(R.id.view);
			this.cardView = itemView.findViewById(R.id.card_view);

			this.saveButton.setOnClickListener(this);
			this.viewButton.setOnClickListener(this);
			this.cardView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			// The position is read at click time rather than captured at bind time, so it follows
			// items that have moved since binding.
			File file = files[getAdapterPosition()];
			if (R.id.save == v.getId()) {
				File toDir = new File(getSaveDirectory());
				// Shown and dismissed within this handler, around the save call and the media
				// scan, which all run on the calling thread.
				ProgressDialog mprogressDialog = new ProgressDialog(activity);
				mprogressDialog.setCancelable(false);
				mprogressDialog.show();
				try {
					MediaUtils.moveFile(file, toDir, false);
					Toast.makeText(activity, "Saved Successful.", Toast.LENGTH_SHORT).show();
					// The scan is given the target folder and runs only when moveFile returned
					// without throwing.
					MediaUtils.scanMediaFile(toDir, activity);
				} catch (IOException e) {

					Toast.makeText(activity, "Sorry we can't save file. try again!", Toast.LENGTH_LONG).show();
				}
				if (mprogressDialog.isShowing())
					mprogressDialog.dismiss();
			} else if (R.id.view == v.getId()) {
				MediaUtils.shareMedia(file.getAbsolutePath(), activity);
			} else if (R.id.card_view == v.getId()) {
				// GIF detection is by extension, ignoring case. GIFs open in GifanimateActivity
				// with the path in the "gif" extra; every other file goes to MediaUtils.openMedia.
				if (file.getAbsolutePath().toLowerCase().endsWith(".gif")) {
					Intent intent = new Intent(activity, GifanimateActivity.class);
					intent.putExtra("gif", file.getAbsolutePath());
					activity.startActivity(intent);
				} else {
					MediaUtils.openMedia(file.getAbsolutePath(), activity);
				}
			}

		}
	}

}
