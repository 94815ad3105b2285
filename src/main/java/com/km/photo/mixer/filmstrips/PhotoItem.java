package com.km.photo.mixer.filmstrips;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.km.photo.mixer.TransformItem;

/**
 * A photo of the strip, drawn around its centre and moved by touch in edit mode. Subclasses give
 * the area the photo covers.
 */
public abstract class PhotoItem extends TransformItem {

	private boolean active;

	public PhotoItem(Bitmap bitmap, Resources res) {
		// No screen size: the strip scrolls, so a photo may lie beyond the screen and still be
		// moved.
		super(bitmap, null);
	}

	/**
	 * The area the photo covers.
	 */
	public abstract RectF getBounds();

	public abstract boolean isPointInside(float x, float y);

	/**
	 * Centres the photo on (x, y) at the given scale, unrotated.
	 */
	public void load(Resources res, float x, float y, float scale) {
		centerX = x;
		centerY = y;
		scaleX = scale;
		scaleY = scale;
		angle = 0;
		firstLoad = false;
		active = true;
	}

	/**
	 * Whether load has placed the photo.
	 */
	public boolean isActive() {
		return active;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		setImage(bitmap);
	}

	public void release() {
		bitmap.recycle();
	}
}
