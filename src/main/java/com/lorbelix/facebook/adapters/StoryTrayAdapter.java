/*
 * Shows a tray of stories, one MediaInfo per item, with the user name, profile picture and story
 * thumbnail, the images loaded by Picasso. Tapping the thumbnail opens StoryDetailActivity with
 * the user name in "name" and the tray URL in "storyTray". Holders are static and only cache
 * views, while each bind attaches a listener that captures that position's MediaInfo.
 */
package com.lorbelix.facebook.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.lorbelix.facebook.R;
import com.lorbelix.facebook.activities.StoryDetailActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import utils.RoundRectCornerImageView;
import utils.MediaInfo;

public class StoryTrayAdapter extends RecyclerView.Adapter<StoryTrayAdapter.StoryViewHolder> {

	private List<MediaInfo> stories;
	private Context context;

	public StoryTrayAdapter(Context ctx, List<MediaInfo> data) {
		this.stories = data;
		this.context = ctx;

	}

	@Override
	public void onBindViewHolder(@NonNull StoryViewHolder storyViewHolder, int position) {

		final MediaInfo info = stories.get(position);

		storyViewHolder.nameView.setText(info.getUserName());

		// noFade shows the profile picture without Picasso's fade-in, so it does not animate each
		// time a holder is rebound.
		Picasso.get().load(info.getProfilePictureUrl()).noFade().into(storyViewHolder.profileView);

		Picasso.get().load(info.getThumbnail()).into(storyViewHolder.thumbView);

		// Only the thumbnail is clickable, not the name or profile picture. Each bind replaces the
		// listener, so it always refers to the story currently shown.
		storyViewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, StoryDetailActivity.class);
				intent.putExtra("name", info.getUserName());
				intent.putExtra("storyTray", info.getTrayUrl());
				context.startActivity(intent);

			}
		});

	}

	@Override
	public int getItemCount() {
		return stories.size();
	}

	@Override
	@NonNull
	public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated from item_contact, so the three ids the holder looks up must exist in that
		// layout.
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);

		return new StoryViewHolder(view);
	}

	static class StoryViewHolder extends RecyclerView.ViewHolder {

		CircleImageView profileView;
		TextView nameView;
		RoundRectCornerImageView thumbView;

		/**
		 * The views are looked up once per holder and reused across every rebind.
		 */
		StoryViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.textimageViewStoryThumbViewStoryName);
			profileView = itemView.findViewById(R.id.imageViewStoryProfileImg);
			thumbView = itemView.findViewById(R.id.imageViewStoryThumb);

		}
	}
}
