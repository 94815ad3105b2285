package com.km.photo.mixer.freecollage.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

/**
 * A photo on the free collage. It keeps the Uri it came from, so the effects screen can open it
 * again. With setChanged(true) it is drawn with a white border.
 */
public class CollageImage extends CollageItem {

    /** Where an item stands: centre, scale and angle. */
    public static class Snapshot {
        public final float centerX, centerY, scaleX, scaleY, angle;

        public Snapshot(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
        }
    }

    private Uri uri;
    private boolean changed;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CollageImage(Bitmap bitmap, Resources res) {
        super(bitmap);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4 * res.getDisplayMetrics().density);
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /** true draws the white border around the photo. */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    protected void drawOver(Canvas canvas) {
        if (changed) {
            float w = borderPaint.getStrokeWidth();
            canvas.drawRect(w / 2, w / 2, bitmap.getWidth() - w / 2, bitmap.getHeight() - w / 2, borderPaint);
        }
    }

    /** The collage is done with this photo: its bitmap is released. */
    public void complete() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
