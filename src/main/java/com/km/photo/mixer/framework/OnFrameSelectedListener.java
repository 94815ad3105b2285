package com.km.photo.mixer.framework;

import com.km.photo.mixer.freecollage.bean.CollageLayout;

/**
 * Reports a chosen frame layout together with its position index.
 */
public interface OnFrameSelectedListener {
    void onFrameSelected(CollageLayout frameInfo, int position);
}
