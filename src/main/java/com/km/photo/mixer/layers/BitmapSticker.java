package com.km.photo.mixer.layers;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photo.mixer.TransformItem;

/**
 * A sticker or text-art bitmap on a frame, moved by GestureHandler. applyTexture places it at its
 * own size with its top-left corner at {left, top}.
 */
public class BitmapSticker extends TransformItem {

    private boolean textured;

    public BitmapSticker(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }

    public void applyTexture(Resources res, int[] location) {
        readDisplaySize(res);
        centerX = location[0] + width / 2f;
        centerY = location[1] + height / 2f;
        scaleX = 1;
        scaleY = 1;
        angle = 0;
        firstLoad = false;
        textured = true;
    }

    /** Whether the sticker has been placed by applyTexture. */
    public boolean hasTexture() {
        return textured;
    }
}
