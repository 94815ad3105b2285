package com.km.photo.mixer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A sticker bitmap on a collage canvas, moved, scaled and rotated by GestureHandler.
 */
public class StickerItem extends TransformItem
{
	public StickerItem(Bitmap bitmap, Resources res)
	{
		super(bitmap, res);
	}

	/**
	 * Places the sticker centred in rect, covering it.
	 */
	public void load(Resources res, RectF rect)
	{
		readDisplaySize(res);
		placeInRect(rect);
	}
}
