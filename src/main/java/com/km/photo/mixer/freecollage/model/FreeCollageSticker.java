package com.km.photo.mixer.freecollage.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A sticker on the free collage. With setFirstLoad(true) (the photos laid out on a preset
 * layout) it is drawn over a soft shadow.
 */
public class FreeCollageSticker extends CollageItem {

    private boolean firstLoad;
    private final float shadowOffset;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FreeCollageSticker(Bitmap bitmap, Resources res) {
        super(bitmap);
        shadowOffset = 6 * res.getDisplayMetrics().density;
        shadowPaint.setColor(Color.argb(96, 0, 0, 0));
    }

    /** true draws the sticker over a shadow. */
    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * Puts the sticker's top-left corner at (values[0], values[1]), unscaled and unturned.
     */
    public void applyStyle(Resources res, int[] values) {
        placeAt(values[0], values[1]);
    }

    @Override
    protected void drawBehind(Canvas canvas) {
        if (firstLoad) {
            canvas.drawRect(shadowOffset, shadowOffset, bitmap.getWidth() + shadowOffset,
                    bitmap.getHeight() + shadowOffset, shadowPaint);
        }
    }
}
