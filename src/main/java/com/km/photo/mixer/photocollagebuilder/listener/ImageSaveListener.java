/*
 * Callback pair reporting where an image was saved or why saving failed.
 */
package com.km.photo.mixer.photocollagebuilder.listener;

public interface ImageSaveListener {
    void onImageSaved(String savedPath);
    void onImageSaveFailed(Exception e);

}
