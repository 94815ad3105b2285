/*
 * Callback that hands a loaded Bitmap to its receiver.
 */
package com.km.photo.mixer.listener;

import android.graphics.Bitmap;

public interface ImageLoadListener {
	void onImageLoad(Bitmap bitmap);
}
