/*
 * Keeps a crop rectangle in bitmap pixels and turns touches in view pixels into moves or resizes
 * of it. setup must run first: it copies the matrix and image bounds, keeps the caller's crop
 * RectF and sets the paints. getHit picks which edges, or the inside, a touch holds. handleMotion
 * scales the touch delta into bitmap pixels and calls moveBy or growBy. Those keep the box inside
 * the image, rebuild drawRect and redraw the view, and draw shades everything outside the box.
 */
package com.km.photo.mixer.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * The crop box over a {@link CropImageView}. Its rectangle is kept in bitmap pixels; the image
 * view's matrix maps it to the screen. It is dragged from inside and resized from its edges; with
 * keepAspect it keeps the width:height it was set up with. Shape 2 (circle) is outlined as an
 * oval, the others as a rectangle.
 */
public class HighlightView {

    /**
     * Bit flags: getHit starts from GROW_NONE and ORs in edges, so a left-edge hit gives 3, not 2.
     * MOVE replaces the value instead of being ORed in.
     */
    static final int GROW_NONE = 1;
    static final int GROW_LEFT_EDGE = 2;
    static final int GROW_RIGHT_EDGE = 4;
    static final int GROW_TOP_EDGE = 8;
    static final int GROW_BOTTOM_EDGE = 16;
    static final int MOVE = 32;

    /**
     * Touch tolerance around each edge, in view pixels.
     */
    private static final float HYSTERESIS = 20f;
    private static final int SHAPE_CIRCLE = 2;

    final CropImageView view;
    Matrix matrix;
    Rect drawRect;
    private RectF imageRect;
    private RectF cropRect;
    private int shape;
    private boolean keepAspect;
    private float initialAspectRatio;
    private boolean focused;

    private final Paint focusPaint = new Paint();
    private final Paint noFocusPaint = new Paint();
    private final Paint outlinePaint = new Paint();

    public HighlightView(CropImageView view) {
        this.view = view;
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, int shape, boolean keepAspect) {
        // A copy, so later changes to the caller's matrix do not move this box.
        this.matrix = new Matrix(m);
        this.imageRect = new RectF(imageRect);
        // Not copied, so moves and resizes write into the caller's RectF.
        this.cropRect = cropRect;
        this.shape = shape;
        this.keepAspect = keepAspect;
        // For example, 300 by 200 gives 1.5. A zero height gives an infinite or NaN ratio.
        this.initialAspectRatio = cropRect.width() / cropRect.height();
        drawRect = computeLayout();

        focusPaint.setARGB(125, 50, 50, 50);
        noFocusPaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.rgb(255, 179, 0));
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public boolean hasFocus() {
        return focused;
    }

    /** The crop box in bitmap pixels. */
    public Rect getCropRect() {
        // The casts cut off fractions, so a left of 10.9 becomes 10.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    void invalidate() {
        drawRect = computeLayout();
    }

    private Rect computeLayout() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    void draw(Canvas canvas) {
        Path path = new Path();
        if (shape == SHAPE_CIRCLE) {
            path.addOval(new RectF(drawRect), Path.Direction.CW);
        } else {
            path.addRect(new RectF(drawRect), Path.Direction.CW);
        }
        canvas.save();
        Rect viewRect = new Rect();
        view.getDrawingRect(viewRect);
        // The DIFFERENCE clip leaves only the area outside the path, so the fill shades all but
        // the box. restore drops the clip before the outline is drawn.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(viewRect, focused ? focusPaint : noFocusPaint);
        canvas.restore();
        canvas.drawPath(path, outlinePaint);
    }

    /** Which edges (or MOVE, or GROW_NONE) a touch at x,y in view pixels takes hold of. */
    int getHit(float x, float y) {
        Rect r = computeLayout();
        // For example, with left at 100, a touch at x 110 takes the left edge. A corner touch sets
        // two flags. On a box under 40 view pixels wide, both side flags can be set.
        boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
        boolean horizCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);
        int retval = GROW_NONE;
        if ((Math.abs(r.left - x) < HYSTERESIS) && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if ((Math.abs(r.right - x) < HYSTERESIS) && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if ((Math.abs(r.top - y) < HYSTERESIS) && horizCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if ((Math.abs(r.bottom - y) < HYSTERESIS) && horizCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        // The inside counts as MOVE only when no edge was taken.
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    /** Moves or resizes the box by a touch movement of dx,dy view pixels. */
    void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        // A zero on-screen size would mean dividing by zero below.
        if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
            return;
        }
        // Changes view pixels to bitmap pixels. A 400 px box shown 200 px wide turns dx 10 into
        // 20.
        float xDelta = dx * (cropRect.width() / r.width());
        float yDelta = dy * (cropRect.height() / r.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
        } else {
            if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & edge) == 0) {
                xDelta = 0;
            }
            if (((GROW_TOP_EDGE | GROW_BOTTOM_EDGE) & edge) == 0) {
                yDelta = 0;
            }
            // growBy grows both sides, so left and top drags are negated. Dragging the left edge
            // by -10 calls growBy(10), which widens each side by 10.
            growBy((((edge & GROW_LEFT_EDGE) != 0) ? -1 : 1) * xDelta, (((edge & GROW_TOP_EDGE) != 0) ? -1 : 1) * yDelta);
        }
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        // First pushes the box right or down if it starts before the image, then pulls it back if
        // it ends past the far edge.
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        drawRect = computeLayout();
        view.invalidate();
    }

    private void growBy(float dx, float dy) {
        if (keepAspect) {
            if (dx != 0) {
                // Width drives height. At ratio 1.5, dx 15 gives dy 10.
                dy = dx / initialAspectRatio;
            } else if (dy != 0) {
                dx = dy * initialAspectRatio;
            }
        }
        RectF r = new RectF(cropRect);
        // Grows on both sides, no further than the bitmap and no smaller than 25 px.
        if (dx > 0F && r.width() + 2 * dx > imageRect.width()) {
            // With image width 1000 and box 900, dx 80 would give 1060, so dx becomes 50.
            dx = (imageRect.width() - r.width()) / 2F;
            if (keepAspect) {
                dy = dx / initialAspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2F;
            if (keepAspect) {
                dx = dy * initialAspectRatio;
            }
        }
        // A negative inset moves each side outward, so the width grows by 2 * dx.
        r.inset(-dx, -dy);
        float widthCap = 25F;
        if (r.width() < widthCap) {
            r.inset(-(widthCap - r.width()) / 2F, 0F);
        }
        // With keepAspect the minimum height follows the ratio. At 1.5 it is about 16.7.
        float heightCap = keepAspect ? (widthCap / initialAspectRatio) : widthCap;
        if (r.height() < heightCap) {
            r.inset(0F, -(heightCap - r.height()) / 2F);
        }
        // Shifts the box back inside the image without changing its size.
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0F);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0F);
        }
        if (r.top < imageRect.top) {
            r.offset(0F, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0F, -(r.bottom - imageRect.bottom));
        }
        cropRect.set(r);
        drawRect = computeLayout();
        view.invalidate();
    }
}
