package com.km.photo.mixer.framework;

import com.km.photo.mixer.freecollage.bean.FrameInfo;

/**
 * Reports a chosen FrameInfo together with its position index.
 */
public interface OnFrameSelectedListener {
    void onFrameSelected(FrameInfo frameInfo, int position);
}
