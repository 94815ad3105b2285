/*
 * A no-argument callback that signals text has been added.
 */
package com.km.photo.mixer.listener;

public interface TextCallbacks {
    void onTextAdded();
}
