/*
 * Caches the thumbnail, check icon and name views of one favorites grid cell, so a recycled cell
 * skips repeated findViewById lookups.
 */
package com.rentevio.ik.filemanager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevio.whiteboard.R;

class FavoriteViewHolder {
	ImageView thumbnail;
	ImageView checkIcon;
	TextView nameText;

	public FavoriteViewHolder(View favoriteItem) {
		thumbnail = (ImageView) favoriteItem.findViewById(R.id.image);
		checkIcon = (ImageView) favoriteItem.findViewById(R.id.icon);
		nameText = (TextView) favoriteItem.findViewById(R.id.text);
	}
}
