/*
 * A single no-argument callback that signals an image was removed.
 */
package com.km.photo.mixer.listener;

public interface ImageDeleteListener {
	void onImageRemove();
}
