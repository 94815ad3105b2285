package com.km.photo.mixer.layers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.km.photo.mixer.TransformItem;

/**
 * A shape on a frame, moved by GestureHandler; load fits it into a rect.
 */
public class ShapeItem extends TransformItem {

    private boolean textured;

    public ShapeItem(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }

    public void load(Resources res, RectF rect) {
        readDisplaySize(res);
        placeInRect(rect);
        textured = true;
    }

    /** Whether the shape has been placed by load. */
    public boolean hasTexture() {
        return textured;
    }
}
