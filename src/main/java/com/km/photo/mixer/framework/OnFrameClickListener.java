/*
 * Receives single, double and long clicks on a particular FrameObject.
 */
package com.km.photo.mixer.framework;

public interface OnFrameClickListener {

    void onFrameClick(FrameObject frameObject);

    void onFrameDoubleClick(FrameObject frameObject);

    void onFrameLongClickListener(FrameObject frameObject);
}
