/*
 * Reports how a save ended: a string on success, or the exception on failure.
 */
package com.km.photo.mixer.listener;

public interface ImageSaveListener {

	void onImageSaved(String str);
	
	void onImageSaveFailed(Exception e);
	
}
