/*
 * Holds a single line of text placed inside a box, for hit-testing and drawing rotated on a
 * canvas. reposition sizes the box from a rectangle and stores it through applyState, and update
 * applies touch-gesture position, scale and rotation through setTransform. Both reject placements
 * whose bounds would lie entirely outside a 100-pixel inset from the screen edges. draw rotates
 * the canvas around the bounds' centre and draws the text on the bottom edge.
 */
package com.km.photo.mixer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.photo.mixer.textart.FontManager;

public class TextLayer {
    public String text;
    public int color;
    /**
     * rotation is in radians; scales of zero mean "use the unscaled baseTextSize".
     */
    private float x, y, scaleX, scaleY, baseTextSize, rotation;
    /**
     * Hit-test bounds: right always comes from the measured text width, while the other three
     * edges come from the box.
     */
    private float left, top, right, bottom;
    private Paint paint = new Paint();
    private Context context;
    private int screenWidth, screenHeight;

    private int boxWidth, boxHeight;
    private String typefaceName;
    /**
     * One-shot switch: when set, the next reposition skips clamping and then clears it.
     */
    private boolean skipClamp;
    private int flags;

    /**
     * The longer display side is the width in landscape and the height otherwise, so 1080x2340
     * metrics in portrait give width 1080 and height 2340.
     */
    private void updateScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                Math.max(metrics.widthPixels, metrics.heightPixels) :
                Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                Math.min(metrics.widthPixels, metrics.heightPixels) :
                Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Half-sizes use integer division of the box size, so a 301-wide box at scale 2 gives 300.
     * Returns false and leaves all state untouched when the box's left edge is past
     * screenWidth-100, its right edge is before 100, or the same holds vertically.
     */
    private boolean setTransform(float x, float y, float scaleX, float scaleY, float rotation) {
        float hlfWidth = (boxWidth / 2) * scaleX;
        float hlfHeight = (boxHeight / 2) * scaleY;
        float left = x - hlfWidth;
        float top = y - hlfHeight;
        float right = x + hlfWidth;
        float bottom = y + hlfHeight;
        if (left > (screenWidth - 100) || right < 100 || top > (screenHeight - 100) || bottom < 100) {
            return false;
        }
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = left;
        this.top = top;
        // Text size follows scaleX, falls back to scaleY, and uses 1 when both are zero.
        getPaint().setTextSize(baseTextSize * (scaleX == 0 ? (scaleY == 0 ? 1.0f : scaleY) : scaleX));
        this.right = this.left + getPaint().measureText(text);
        this.bottom = bottom;
        return true;
    }

    /**
     * All-zero l, r, t and b are treated as "not given" and derived from the centre and box size.
     * Unlike setTransform, this also resets colour, stroke style and typeface.
     */
    private boolean applyState(float x, float y, float scaleX, float scaleY, float rotation, float l, float r, float t, float b) {
        float hlfWidth = (boxWidth / 2) * scaleX;
        float hlfHeight = (boxHeight / 2) * scaleY;
        if (l == 0 && r == 0 && t == 0 && b == 0) {
            l = x - hlfWidth;
            t = y - hlfHeight;
            r = x + hlfWidth;
            b = y + hlfHeight;
        }
        if (l > (screenWidth - 100) || r < 100 || t > (screenHeight - 100) || b < 100) {
            return false;
        }
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = l;
        this.top = t;
        getPaint().setTextSize(baseTextSize * (scaleX == 0 ? (scaleY == 0 ? 1.0f : scaleY) : scaleX));
        this.right = this.left + getPaint().measureText(text);
        this.bottom = b;

        getPaint().setColor(color);
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setTypeface(FontManager.getTypeFace(context, getTypefaceName()));
        return true;
    }

    public boolean contains(float x, float y) {
        return (x >= left && x <= right) && (y >= top && y <= bottom);
    }

    /**
     * Re-measures right on each draw so later text changes keep the hit-test width current.
     * Radians are converted to degrees, so π/2 rotates 90°.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        float cx = (float) (right + left) / 2;
        float cy = (float) (bottom + top) / 2;
        getPaint().setColor(color);
        right = left + getPaint().measureText(text);

        canvas.translate(cx, cy);
        canvas.rotate((rotation * 180) / ((float) Math.PI));
        canvas.translate(-cx, -cy);
        canvas.drawText(text, left, bottom, getPaint());
        canvas.restore();
    }

    public float getRotation() {
        return rotation;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getTypefaceName() {
        return typefaceName;
    }

    public Paint getPaint() {
        return paint;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void reposition(Resources resources, RectF rect) {
        updateScreenSize(resources);
        float x = rect.centerX();
        float y = rect.centerY();
        boxWidth = (int) rect.width();
        boxHeight = (int) rect.height();
        // Otherwise, the previous bounds decide the clamp: a previous right edge of 50 moves the
        // centre x to 100. Only the stored centre is clamped, because applyState takes the edges
        // from rect.
        if (skipClamp) {
            skipClamp = false;
        } else {
            if (right < 100) {
                x = 100;
            } else if (left > (screenWidth - 100)) {
                x = screenWidth - 100;
            }
            if (bottom < 100) {
                y = 100;
            } else if (top > (screenHeight - 100)) {
                y = screenHeight - 100;
            }
        }
        // Zero scales give the base text size, and rotation is reset to zero.
        applyState(x, y, 0, 0, 0, rect.left, rect.right, rect.top, rect.bottom);
    }

    /**
     * Returns false and ignores the gesture when setTransform rejects it as off-screen.
     */
    public boolean update(ImageItem.TouchInfo touchInfo) {
        // Bit 2 of flags selects separate x/y scaling instead of the uniform scale
        return setTransform(
                touchInfo.getX(),
                touchInfo.getY(),
                (flags & 2) != 0 ? touchInfo.getScaleX() : touchInfo.getDefaultScale(),
                (flags & 2) != 0 ? touchInfo.getScaleY() : touchInfo.getDefaultScale(),
                touchInfo.getRotation());
    }
}
