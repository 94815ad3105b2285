package com.km.photo.mixer.textoverimageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The add-photo button drawn over a frame cell. Its bitmap is drawn at the given scale, centred
 * on (x, y); index is the cell's 1-based number and total the number of cells.
 */
public class HotspotItem {

    public RectF bounds;
    public boolean hidden;
    public int index;
    public int total;

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public HotspotItem(Bitmap bitmap, float x, float y, float scale) {
        this.bitmap = bitmap;
        float halfWidth = bitmap == null ? 0 : bitmap.getWidth() * scale / 2f;
        float halfHeight = bitmap == null ? 0 : bitmap.getHeight() * scale / 2f;
        bounds = new RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
    }

    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }
}
