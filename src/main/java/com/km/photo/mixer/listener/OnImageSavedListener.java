/*
 * A no-argument callback that signals an image save has finished.
 */
package com.km.photo.mixer.listener;

public interface OnImageSavedListener {
	void onImageSaved();
}
