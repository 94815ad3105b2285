/*
 * Single-method callback through which a finished Bitmap is passed back to a listener.
 */
package com.km.photo.mixer.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap resource);
}
