/*
 * Shows one RecyclerView list that mixes files and native ads, using the same file thumbnail and
 * action logic as FileArrayAdapter. Each position's view type depends on whether its element is a
 * UnifiedNativeAd; every other element is treated as a File. Ad rows use a holder that registers
 * its asset views once, and bindNativeAd fills them from the ad and then attaches it. File rows
 * can save, share or open the file, and a long press asks the hosting MainActivity to rename it,
 * so these handlers need the context to be that activity. The adapter keeps the caller's list
 * reference rather than a copy.
 */
package com.lorbelix.facebook.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.lorbelix.facebook.R;
import com.lorbelix.facebook.activities.MainActivity;
import com.lorbelix.facebook.activities.GifanimateActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import utils.MediaUtils;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type ids: getItemViewType returns them and onCreateViewHolder switches on them, so both
	 * must use the same values.
	 */
	private static final int TYPE_FILE = 0;
	private static final int TYPE_AD = 1;

	/**
	 * Elements must be File or UnifiedNativeAd. Any other type is classed as a file and fails the
	 * File cast in onBindViewHolder.
	 */
	private final List<Object> items;
	private final Context context;

	public FileListAdapter(Context ctx, List<Object> files) {
		this.context = ctx;
		this.items = files;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// For example, [File, ad, File] yields view types 0, 1, 0.
		if (items.get(position) instanceof UnifiedNativeAd)
			return TYPE_AD;
		else
			return TYPE_FILE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		final View view;
		switch (viewType) {
			case TYPE_AD:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_unified_recycle, viewGroup, false);
				viewHolder = new NativeAdViewHolder(view);
				break;
			case TYPE_FILE:
			// Any unexpected view type also gets the file layout and holder.
			default:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.whatsapp_recylcer_children, viewGroup, false);
				viewHolder = new FileViewHolder(view);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// The type is computed again from the position; it matches the holder because both come
		// from the same instanceof check.
		switch (getItemViewType(position)) {
			case TYPE_AD:
				UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
				NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;
				bindNativeAd(nativeAd, adViewHolder.getAdView());
				break;
			case TYPE_FILE:
			default:
				FileViewHolder fileViewHolder = (FileViewHolder) holder;
				File container = (File) items.get(position);
				// Same branch order as FileArrayAdapter: video, audio, image, PDF, with the GIF
				// overlay reset first.
				if (!container.isDirectory()) {
					fileViewHolder.iconPlayerGif.setVisibility(View.GONE);
					if (MediaUtils.isVideoFile(container.getAbsolutePath())) {
						fileViewHolder.iconPlayer.setVisibility(View.VISIBLE);
						try {
							Glide.with(context)
									.load(container)
									.placeholder(R.drawable.thunbails)
									.into(fileViewHolder.thumbnail);
						} catch (Exception e) {
							e.getStackTrace();
						}
					} else if (MediaUtils.isAudioFile(container.getAbsolutePath())) {
						fileViewHolder.iconPlayer.setVisibility(View.GONE);
						fileViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.music));
					} else if (MediaUtils.isImageFile(container.getAbsolutePath())) {
						fileViewHolder.iconPlayer.setVisibility(View.GONE);
						if (container.getAbsolutePath().toLowerCase().endsWith(".gif")) {
							fileViewHolder.iconPlayerGif.setVisibility(View.VISIBLE);
						}
						Picasso.get().load(container).into(fileViewHolder.thumbnail);
					} else if (MediaUtils.isPdfFile(container.getAbsolutePath())) {
						fileViewHolder.iconPlayer.setVisibility(View.GONE);
						fileViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pdf));
					}
				}
				break;
		}
	}

	/**
	 * The headline, body and call-to-action texts are always set. Optional assets (icon, price,
	 * store, rating, advertiser) are made INVISIBLE when null, so they keep their layout space and
	 * rows stay the same height. setNativeAd runs after every asset is filled.
	 */
	private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

		NativeAd.Image icon = nativeAd.getIcon();

		if (icon == null) {
			adView.getIconView().setVisibility(View.INVISIBLE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}

		if (nativeAd.getPrice() == null) {
			adView.getPriceView().setVisibility(View.INVISIBLE);
		} else {
			adView.getPriceView().setVisibility(View.VISIBLE);
			((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
		}

		if (nativeAd.getStore() == null) {
			adView.getStoreView().setVisibility(View.INVISIBLE);
		} else {
			adView.getStoreView().setVisibility(View.VISIBLE);
			((TextView) adView.getStoreView()).setText(nativeAd.getStore());
		}

		if (nativeAd.getStarRating() == null) {
			adView.getStarRatingView().setVisibility(View.INVISIBLE);
		} else {
			((RatingBar) adView.getStarRatingView())
					.setRating(nativeAd.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}

		if (nativeAd.getAdvertiser() == null) {
			adView.getAdvertiserView().setVisibility(View.INVISIBLE);
		} else {
			((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
			adView.getAdvertiserView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(nativeAd);
	}

	/**
	 * Same lookup as FileArrayAdapter.getSaveDirectory, using the adapter's context instead of an
	 * activity: it returns the stored folder, or creates and stores the default one under external
	 * storage.
	 */
	String getSaveDirectory() {
		String filePath;
		SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
		if (!pref.getString(context.getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
			filePath = pref.getString(context.getResources().getString(R.string.pref_dir), "DEFAULT");
			File filePathObj = new File(filePath);
			if (!filePathObj.exists()) {
				filePathObj.mkdir();
			}
		} else {
			filePath = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.foldername);
			File fileExists = new File(filePath);
			if (!fileExists.exists()) {
				fileExists.mkdir();
			}
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(context.getResources().getString(R.string.pref_dir), filePath);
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
	class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView thumbnail;
		private ImageView saveButton, viewButton;
		private ImageView iconPlayer, iconPlayerGif;

		private CardView cardView;

		FileViewHolder(View itemView) {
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
			// A long press offers to rename the file.
			this.cardView.setOnLongClickListener(v -> {
				((MainActivity) context).showRenameDialog(((File) items.get(getAdapterPosition())).getAbsolutePath());
				// Returning true consumes the long press, so the card's click handler does not
				// also fire. The cast above needs the context to be a MainActivity.
				return true;
			});
		}

		@Override
		public void onClick(View v) {

			// Only File elements react. Ad rows use a separate holder, so this check is a guard on
			// the element type.
			if (items.get(getAdapterPosition()) instanceof File) {
				File file = (File) items.get(getAdapterPosition());
				if (R.id.save == v.getId()) {
					File toDir = new File(getSaveDirectory());
					// Shown and dismissed within this handler, around the synchronous save and
					// scan.
					final ProgressDialog mprogressDialog = new ProgressDialog(context);
					mprogressDialog.setCancelable(false);
					mprogressDialog.show();
					try {
						MediaUtils.moveFile(file, toDir, false);
						Toast.makeText(context, R.string.Saved_Successful, Toast.LENGTH_SHORT).show();
						MediaUtils.scanMediaFile(toDir, context);
					} catch (IOException e) {

						Toast.makeText(context, "Sorry we can't save file. try again!", Toast.LENGTH_LONG).show();
					}
					if (mprogressDialog.isShowing())
						mprogressDialog.dismiss();
				} else if (R.id.view == v.getId()) {
					// Sharing and opening need the context to be an AppCompatActivity; any other
					// context fails this cast.
					MediaUtils.shareMedia(file.getAbsolutePath(), (AppCompatActivity) context);
				} else if (R.id.card_view == v.getId()) {
					if (file.getAbsolutePath().toLowerCase().endsWith(".gif")) {
						Intent intent = new Intent(context, GifanimateActivity.class);
						intent.putExtra("gif", file.getAbsolutePath());
						context.startActivity(intent);
					} else {
						MediaUtils.openMedia(file.getAbsolutePath(), (AppCompatActivity) context);
					}
				}
			}
		}
	}

	/**
	 * Registers each asset view with the UnifiedNativeAdView once, when the holder is created.
	 * bindNativeAd reads them back through the ad view's getters, so every id here must exist
	 * inside ad_view in the ad layout.
	 */
	class NativeAdViewHolder extends RecyclerView.ViewHolder {

		private UnifiedNativeAdView adView;

		NativeAdViewHolder(View view) {
			super(view);
			adView = view.findViewById(R.id.ad_view);

			// Set the media view.
			adView.setMediaView(adView.findViewById(R.id.ad_media));

			// Set other ad assets.
			adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
			adView.setBodyView(adView.findViewById(R.id.ad_body));
			adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
			adView.setIconView(adView.findViewById(R.id.ad_icon));
			adView.setPriceView(adView.findViewById(R.id.ad_price));
			adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
			adView.setStoreView(adView.findViewById(R.id.ad_store));
			adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
		}

		/**
		 * Gives bindNativeAd the ad view with its asset views already registered.
		 */
		public UnifiedNativeAdView getAdView() {
			return adView;
		}
	}

}
