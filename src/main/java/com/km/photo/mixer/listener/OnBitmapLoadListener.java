/*
 * Callback that delivers a loaded Bitmap to whoever registered it.
 */
package com.km.photo.mixer.listener;

import android.graphics.Bitmap;

public interface OnBitmapLoadListener {
	void onBitmapLoad(Bitmap bitmap);
}
