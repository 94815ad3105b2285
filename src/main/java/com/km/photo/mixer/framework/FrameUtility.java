/*
 * Computes where a source rectangle should sit inside a destination area, either fitted with its
 * aspect ratio kept, stretched to fill, or left at its own size, and in each case centred.
 */
package com.km.photo.mixer.framework;

import android.graphics.Rect;

public class FrameUtility {

    /**
     * Example: a 400x300 source in a 200x200 area, with isScaleUp false and isFit true, fits to
     * 200x150 and is moved to (0,25). Without isScaleUp, a source smaller than the area in both
     * dimensions keeps its size.
     */
    public static Rect getScaledRect(Rect rectSource, int dstWidth, int dstHeight, boolean isScaleUp, boolean isFit) {
        Rect dstRect = new Rect();

        if (isScaleUp) {
            if (isFit) {
                dstRect = calculateDstRect(rectSource.width(), rectSource.height(), dstWidth, dstHeight);
            } else {
                dstRect = new Rect(0, 0, dstWidth, dstHeight);
            }
        } else {
            if (dstWidth > rectSource.width() && dstHeight > rectSource.height()) {
                dstRect.set(rectSource.left, rectSource.top, rectSource.right, rectSource.bottom);
            } else {
                if (isFit) {
                    dstRect = calculateDstRect(rectSource.width(), rectSource.height(), dstWidth, dstHeight);
                } else {
                    dstRect = new Rect(0, 0, dstWidth, dstHeight);
                }
            }
        }
        dstRect.offsetTo((dstWidth - dstRect.width()) / 2, (dstHeight - dstRect.height()) / 2);
        return dstRect;
    }

    public static Rect calculateDstRect(int srcWidth, int srcHeight, int viewportWidth, int viewportHeight) {
        float sourceRatio = (float) srcWidth / srcHeight;
        float viewportRatio = (float) viewportWidth / viewportHeight;
        // The relatively wider shape decides the result: a source wider than the viewport fills
        // the viewport's width, otherwise it fills the height.
        if (sourceRatio > viewportRatio) {
            return new Rect(0, 0, viewportWidth, (int) (viewportWidth / sourceRatio));
        } else {
            return new Rect(0, 0, (int) (viewportHeight * sourceRatio), viewportHeight);
        }
    }

}
