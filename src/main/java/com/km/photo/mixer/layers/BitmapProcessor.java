package com.km.photo.mixer.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Readies a finished picture for writing: a picture with an alpha channel is laid on white, so
 * parts left transparent do not turn black in a JPEG. The source bitmap is not changed.
 */
public class BitmapProcessor {

    public static Bitmap process(Bitmap bitmap) {
        if (!bitmap.hasAlpha()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}
