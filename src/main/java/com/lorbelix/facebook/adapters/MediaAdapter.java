/*
 * Shows MediaLink items as rounded thumbnails loaded by Picasso, with a video badge on video
 * links. Tapping a thumbnail opens FullImageActivity, passing the thumbnail URL as "url" and the
 * media URL as "video". The holders are static and hold only views, and each bind creates a
 * listener that captures the link at that position.
 */
package com.lorbelix.facebook.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.lorbelix.facebook.R;
import com.lorbelix.facebook.activities.FullImageActivity;

import java.util.ArrayList;

import utils.RoundRectCornerImageView;
import utils.MediaLink;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

	private ArrayList<MediaLink> items;
	private Context context;

	public MediaAdapter(final Context ctx, ArrayList<MediaLink> items) {
		this.items=items;
		context=ctx;
	}


	@Override
	public void onBindViewHolder(@NonNull MediaViewHolder mediaViewHolder, int position) {

		final MediaLink link = items.get(position);
		Picasso.get().load(link.getUrl()).into(mediaViewHolder.thumbnail);

		// Both branches set the badge visibility, so a recycled holder never keeps the badge from
		// an earlier item.
		if (link.isVideo()) {
			mediaViewHolder.videoIcon.setVisibility(View.VISIBLE);
		} else {
			mediaViewHolder.videoIcon.setVisibility(View.GONE);
		}

		// Each bind replaces the previous listener, so a tap opens the link currently shown rather
		// than the one bound before recycling.
		mediaViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FullImageActivity.class);
				intent.putExtra("url", link.getUrl());
				// The media URL is passed whether or not isVideo is true.
				intent.putExtra("video", link.getMediaUrl());
				context.startActivity(intent);
			}
		});

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	@NonNull
	public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.images_item_contact, parent, false);

		return new MediaViewHolder(view);
	}

	static class MediaViewHolder extends RecyclerView.ViewHolder {

		RoundRectCornerImageView thumbnail;
		ImageView videoIcon;

		MediaViewHolder(View itemView) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.imageViewStoryThumb);
			videoIcon = itemView.findViewById(R.id.imageViewVideoIcon);

		}
	}
}
