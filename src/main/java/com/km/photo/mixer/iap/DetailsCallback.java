/*
 * Signals that one-time and subscription product details have finished loading.
 */
package com.km.photo.mixer.iap;

public interface DetailsCallback {
    public void onComplete();
}
