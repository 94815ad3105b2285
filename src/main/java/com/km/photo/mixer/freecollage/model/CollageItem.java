package com.km.photo.mixer.freecollage.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * What the three kinds of free-collage items share: a bitmap drawn around a centre point with its
 * own x and y scale and an angle, and a selected flag. The angle is a fraction of a full turn,
 * so 0.125 draws the item turned by 45 degrees.
 */
public abstract class CollageItem {

    protected Bitmap bitmap;
    protected float centerX, centerY;
    protected float scaleX = 1f, scaleY = 1f;
    protected float angle;
    protected boolean selected;
    protected boolean movable = true;
    protected boolean editable = true;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    protected CollageItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    /** Whether a drag may move the item. */
    public boolean isMovable() {
        return movable;
    }

    /** Whether a pinch may scale and turn the item. */
    public boolean isEditable() {
        return editable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Puts the bitmap's centre at (cx, cy), scaled by sx and sy and turned by angle (a fraction
     * of a full turn).
     */
    public void setPos(float cx, float cy, float sx, float sy, float angle) {
        this.centerX = cx;
        this.centerY = cy;
        this.scaleX = sx;
        this.scaleY = sy;
        this.angle = angle;
    }

    public CollageImage.Snapshot getSnapshot() {
        return new CollageImage.Snapshot(centerX, centerY, scaleX, scaleY, angle);
    }

    public void setSnapshot(CollageImage.Snapshot s) {
        setPos(s.centerX, s.centerY, s.scaleX, s.scaleY, s.angle);
    }

    /**
     * The bitmap's top-left corner goes to (left, top), unscaled and unturned.
     */
    void placeAt(float left, float top) {
        setPos(left + bitmap.getWidth() / 2f, top + bitmap.getHeight() / 2f, 1f, 1f, 0f);
    }

    /** Maps item space (the bitmap's pixels) to the canvas. */
    Matrix getMatrix() {
        Matrix m = new Matrix();
        m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postScale(scaleX, scaleY);
        m.postRotate(angle * 360f);
        m.postTranslate(centerX, centerY);
        return m;
    }

    public boolean containsPoint(float x, float y) {
        if (bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        if (!getMatrix().invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(getMatrix());
        drawBehind(canvas);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        drawOver(canvas);
        canvas.restore();
    }

    /** Drawn in item space under the bitmap. */
    protected void drawBehind(Canvas canvas) {
    }

    /** Drawn in item space over the bitmap. */
    protected void drawOver(Canvas canvas) {
    }

    RectF getItemRect() {
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
