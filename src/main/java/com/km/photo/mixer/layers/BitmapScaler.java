package com.km.photo.mixer.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to a target size. FIT keeps the whole picture and its aspect ratio inside
 * width x height (the result may be smaller on one side); CROP fills width x height exactly,
 * keeping the aspect ratio and cutting the overflow evenly from both sides.
 */
public class BitmapScaler {

    public enum ScaleMode {
        CROP, FIT
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height, ScaleMode mode) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        Rect src;
        Rect dst;
        if (mode == ScaleMode.CROP) {
            float srcAspect = srcWidth / (float) srcHeight;
            float dstAspect = width / (float) height;
            if (srcAspect > dstAspect) {
                int cropWidth = Math.round(srcHeight * dstAspect);
                int left = (srcWidth - cropWidth) / 2;
                src = new Rect(left, 0, left + cropWidth, srcHeight);
            } else {
                int cropHeight = Math.round(srcWidth / dstAspect);
                int top = (srcHeight - cropHeight) / 2;
                src = new Rect(0, top, srcWidth, top + cropHeight);
            }
            dst = new Rect(0, 0, width, height);
        } else {
            float scale = Math.min(width / (float) srcWidth, height / (float) srcHeight);
            src = new Rect(0, 0, srcWidth, srcHeight);
            dst = new Rect(0, 0, Math.max(1, Math.round(srcWidth * scale)), Math.max(1, Math.round(srcHeight * scale)));
        }
        Bitmap result = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
