/*
 * Callback contract through which a caller receives a single image path string.
 */
package com.km.photo.mixer.customgallery;

public interface SetImagePath {
    void setPath(String path);
}
