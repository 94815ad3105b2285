package com.km.photo.mixer.filmstrips;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photo.mixer.TransformItem;

/**
 * A bitmap laid over the film strip (a sticker or a text image), moved, scaled and rotated by
 * touch.
 */
public class FrameItem extends TransformItem {

	private boolean active;

	public FrameItem(Bitmap bitmap, Resources res) {
		super(bitmap, res);
	}

	/**
	 * Places the bitmap with its top left corner at (left, top) at the given scale, unrotated.
	 */
	public void load(Resources res, float left, float top, float scale) {
		readDisplaySize(res);
		centerX = left + width * scale / 2f;
		centerY = top + height * scale / 2f;
		scaleX = scale;
		scaleY = scale;
		angle = 0;
		firstLoad = false;
		active = true;
	}

	/**
	 * Whether load has placed the item.
	 */
	public boolean isActive() {
		return active;
	}
}
