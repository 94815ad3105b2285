/*
 * Callback interface declaring one no-argument method, onViewInflated, returning nothing.
 */
package com.km.photo.mixer.photomirror;

public interface OnViewLoadListener {
    public void onViewInflated();
}
