/*
 * Draws a bitmap through a matrix built from two parts. A base matrix fits the bitmap into the
 * view and centres it, and a supplementary matrix adds zoom and shift on top, the two joined into
 * the displayed matrix. Each layout rebuilds the base for the new view size and copies the
 * displayed matrix into every crop box, so the boxes stay on the image. A touch goes to the first
 * box that reports an edge, which then gets movement deltas until the finger lifts or the gesture
 * is cancelled.
 */
package com.km.photo.mixer.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the bitmap to crop, fitted into the view and centred, with its crop boxes
 * ({@link HighlightView}) drawn over it; a touch drags or resizes the box it lands on.
 */
public class CropImageView extends ImageView {

    /**
     * Boxes are drawn and hit-tested in list order.
     */
    public List<HighlightView> highlightViews = new ArrayList<HighlightView>();

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    /**
     * Scratch array that getScale reuses instead of allocating one per call.
     */
    private final float[] matrixValues = new float[9];
    private Bitmap bitmap;
    /**
     * A setImageBitmapResetBase call deferred while the view had no width. It runs on the next
     * layout.
     */
    private Runnable onLayoutRunnable;

    private HighlightView motionHighlightView;
    private int motionEdge;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cleared before it runs, so it runs only once.
        Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        }
        // The base is rebuilt here because the view size may have changed, and the supplementary
        // zoom and shift are kept.
        if (bitmap != null) {
            setBaseMatrix(bitmap, baseMatrix);
            setImageMatrix(getImageViewMatrix());
            for (HighlightView hv : highlightViews) {
                // Each box gets a copy of the displayed matrix, which it uses to map bitmap
                // coordinates to the view.
                hv.matrix.set(getImageMatrix());
                hv.invalidate();
            }
        }
    }

    /** Shows the bitmap fitted into the view; resetSupp also drops any extra zoom and shift. */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
        // Before the first layout the view has no width to fit against, so the call waits for
        // onLayout.
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (bitmap != null) {
            setBaseMatrix(bitmap, baseMatrix);
        } else {
            baseMatrix.reset();
        }
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        // The fit is capped at 3×. A 200×100 bitmap in a 1080×1200 view gets min(5.4→3, 12→3) = 3,
        // is shown at 600×300, and is placed at (240, 450).
        float scale = Math.min(Math.min(viewWidth / w, 3.0f), Math.min(viewHeight / h, 3.0f));
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /** The zoom on top of the fitted size (1: none). */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reads only the x scale of the supplementary matrix, which assumes that matrix holds no
        // rotation or uneven scale.
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Shifts the bitmap so that it is centred (or fills the view) on the axes asked for. */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return;
        }
        // On each axis, an image smaller than the view is centred. A larger one with a gap at the
        // top or left is pulled flush with that edge, and one with a gap at the bottom or right is
        // pushed flush with that edge.
        Matrix m = getImageViewMatrix();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        // The shift goes into the supplementary matrix, so a later layout keeps it while it
        // rebuilds the base.
        suppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    public void addHighlightView(HighlightView hv) {
        highlightViews.add(hv);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : highlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first box in list order that reports an edge takes the gesture.
                for (HighlightView hv : highlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        motionEdge = edge;
                        motionHighlightView = hv;
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlightView != null) {
                    // Deltas are measured from the previous event rather than from the first
                    // touch, so lastX and lastY advance with each move.
                    motionHighlightView.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionHighlightView = null;
                break;
        }
        // Returns true for every event so the view receives the rest of the gesture.
        return true;
    }
}
