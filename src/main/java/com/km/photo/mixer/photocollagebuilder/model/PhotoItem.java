/*
 * Holds a bitmap placed around a center point and draws it stretched into its bounds. The bounds
 * reach a full bitmap width and height on each side of the center, so they are twice the bitmap's
 * size, while originX and originY use half sizes. isInside hit-tests those bounds, and resetMatrix
 * moves the matrix to their top-left corner.
 */
package com.km.photo.mixer.photocollagebuilder.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class PhotoItem {
    public Bitmap bitmap;
    public RectF bounds = new RectF();
    public Matrix matrix = new Matrix();
    public Matrix touchMatrix = new Matrix();
    public float scale = 1;
    public Boolean selected = false;

    private Paint paint = new Paint();
    public float originX, originY, centerX, centerY, left, right, top, bottom;
    public int offsetX = 0, offsetY = 0;

    private Rect sourceRect;
    public boolean flipped = false;
    public PhotoItem(Bitmap bmp, float centerX, float centerY) {
        bitmap = bmp;
        this.centerX = centerX;
        this.centerY = centerY;
        // For a 100x80 bitmap at (200,150): bounds run from (100,70) to (300,230) and the origin
        // is (150,110).
        left = centerX - bmp.getWidth();
        top = centerY - bmp.getHeight();
        right = centerX + bmp.getWidth();
        bottom = centerY + bmp.getHeight();
        bounds.set(left, top, right, bottom);
        originX = centerX - bmp.getWidth()/2.0F;
        originY = centerY - bmp.getHeight()/2.0F;
        sourceRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        resetMatrix();
    }

    public void resetMatrix() {
        matrix.reset();
        matrix.postTranslate(left, top);
    }

    public Boolean isInside(float x, float y) {
        return bounds.contains(x, y);
    }

    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        canvas.save();
        // The whole bitmap, via sourceRect, is scaled into bounds; canvas save and restore bracket
        // the draw.
        canvas.drawBitmap(bitmap, sourceRect, bounds, paint);
        canvas.restore();
        
    }
}
