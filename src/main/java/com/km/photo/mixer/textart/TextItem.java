package com.km.photo.mixer.textart;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photo.mixer.TransformItem;

/**
 * A text-art or sticker bitmap on a collage canvas, moved, scaled and rotated by GestureHandler.
 */
public class TextItem extends TransformItem
{
	public TextItem(Bitmap bitmap, Resources res)
	{
		super(bitmap, res);
	}

	/**
	 * Places the item at its own size with its top-left corner at location {left, top}.
	 */
	public void applyColors(Resources res, int[] location)
	{
		readDisplaySize(res);
		centerX = location[0] + width / 2f;
		centerY = location[1] + height / 2f;
		scaleX = 1;
		scaleY = 1;
		angle = 0;
		firstLoad = false;
	}
}
