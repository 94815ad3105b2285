/*
 * Draws a bitmap and a flipped copy of it on either side of the view's centre line, so that the
 * two meet edge to edge like a reflection. A one-finger drag slides them apart symmetrically. The
 * constructor builds the flipped copy with MirrorTransforms, then the clip rectangles, then the
 * source and destination rectangles. draw clips the original to clipRectA and the copy to
 * clipRectB. Touch moves shift both destination rectangles in opposite directions, and changing
 * the colour or blend mode rebuilds only the copy.
 */
package com.km.photo.mixer.photomirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

public class MirrorView2 implements MirrorController {

    public static enum MirrorDirection {
        LEFT_MIRROR, RIGHT_MIRROR, TOP_MIRROR, BOTTOM_MIRROR
    }

    private int width, height;
    private Bitmap sourceBitmap, mirrorBitmap;

    private Rect sourceDstRect, mirrorDstRect;
    private Rect sourceSrcRect, mirrorSrcRect;

    private MirrorDirection direction = MirrorDirection.LEFT_MIRROR;
    private Context context;
    private int halfWidth, halfHeight;
    /**
     * Distance of the current move in pixels, signed so that the image under the finger follows
     * it. ACTION_DOWN fills it with raw coordinates, which no move ever uses.
     */
    private int deltaX;
    private int deltaY;
    private int lastX;
    private int lastY;
    /**
     * clipRectA is the half where the original is drawn and clipRectB the half for the flipped
     * copy. The move methods use clipRectA's edge on the centre line as their limit.
     */
    private Rect clipRectA, clipRectB;

    /**
     * bgColor and blendModeID are assigned before createMirroredBitmap reads them; their field
     * initializers further down run before this body, so these assignments win. The copy must
     * exist before initSrcRects and initDestRects, which read its size.
     */
    public MirrorView2(Context context, Bitmap sourceBitmap, final int width, final int height, MirrorDirection direction, int bgColor, BlendMode blendModeID) {
        this.blendModeID = blendModeID;
        this.bgColor = bgColor;
        this.context = context;
        this.direction = direction;
        this.sourceBitmap = sourceBitmap;
        this.width = width;
        this.height = height;
        this.halfWidth = width / 2;
        this.halfHeight = height / 2;

        createMirroredBitmap();

        initClipRects();
        initSrcRects();
        initDestRects();

    }

    private void createMirroredBitmap() {
        switch (direction) {
            case LEFT_MIRROR:
            case RIGHT_MIRROR:
                mirrorBitmap = MirrorTransforms.createHorizontalFlip(context.getResources(), sourceBitmap, bgColor, blendModeID);
                break;
            case TOP_MIRROR:
            case BOTTOM_MIRROR:
                mirrorBitmap = MirrorTransforms.createVerticalFlip(context.getResources(), sourceBitmap, bgColor, blendModeID);
                break;
        }
    }

    private void handleTouch2(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // On the half before the mirror line the drag direction is inverted
                if ((direction == MirrorDirection.LEFT_MIRROR || direction == MirrorDirection.RIGHT_MIRROR) && halfWidth >= e.getX()) {
                    // Example for LEFT_MIRROR with halfWidth 540: a finger on the flipped half
                    // moving from x 300 to 320 gives deltaX = -20. moveLeft then shifts the
                    // original 20 px left and the copy 20 px right, so the copy follows the
                    // finger.
                    deltaX = (int) (lastX - e.getX());
                } else {
                    deltaX = (int) (e.getX() - lastX);
                }

                if ((direction == MirrorDirection.TOP_MIRROR || direction == MirrorDirection.BOTTOM_MIRROR) && halfHeight >= e.getY()) {
                    deltaY = (int) (lastY - e.getY());
                } else {
                    deltaY = (int) (e.getY() - lastY);
                }
                switch (direction) {
                    case LEFT_MIRROR:
                        moveLeft();
                        break;
                    case RIGHT_MIRROR:
                        moveRight();
                        break;
                    case TOP_MIRROR:
                        moveTop();
                        break;
                    case BOTTOM_MIRROR:
                        moveBottom();
                        break;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // No image moves here; only lastX and lastY below matter, so the first move
                // measures from the touch-down point.
                deltaX = (int) e.getX();
                deltaY = (int) e.getY();
                break;
            // Any other action, such as ACTION_UP, returns before lastX and lastY are updated.
            default:
                return;
        }

        lastX = (int) e.getX();
        lastY = (int) e.getY();
    }

    private void initClipRects() {
        switch (direction) {
            case BOTTOM_MIRROR:
                clipRectB = new Rect(0, halfHeight, width, height);
                clipRectA = new Rect(0, 0, width, halfHeight);
                break;
            case LEFT_MIRROR:
                // Example in a 1080-wide view: the original is clipped to x 540..1080 and the copy
                // to x 0..540.
                clipRectA = new Rect(halfWidth, 0, width, height);
                clipRectB = new Rect(0, 0, halfWidth, height);
                break;
            case RIGHT_MIRROR:
                clipRectB = new Rect(halfWidth, 0, width, height);
                clipRectA = new Rect(0, 0, halfWidth, height);
                break;
            case TOP_MIRROR:
                clipRectA = new Rect(0, halfHeight, width, height);
                clipRectB = new Rect(0, 0, width, halfHeight);
                break;
        }
    }

    private void initDestRects() {
        switch (direction) {
            case LEFT_MIRROR:
                // The original starts at the centre line and extends away from it, and the copy
                // ends at the line; both are centred on the other axis. With a 400 by 300 bitmap
                // in a 1080 by 1920 view, and a copy of the same size, the original gets (540,
                // 810, 940, 1110) and the copy (140, 810, 540, 1110).
                sourceDstRect = new Rect(halfWidth, halfHeight - (sourceBitmap.getHeight() / 2), halfWidth + sourceBitmap.getWidth(), halfHeight + (sourceBitmap.getHeight() / 2));
                mirrorDstRect = new Rect(halfWidth - mirrorBitmap.getWidth(), halfHeight - (mirrorBitmap.getHeight() / 2), halfWidth, halfHeight + (mirrorBitmap.getHeight() / 2));
                break;
            case RIGHT_MIRROR:
                sourceDstRect = new Rect(halfWidth - sourceBitmap.getWidth(), halfHeight - (sourceBitmap.getHeight() / 2), halfWidth, halfHeight + (sourceBitmap.getHeight() / 2));
                mirrorDstRect = new Rect(halfWidth, halfHeight - (mirrorBitmap.getHeight() / 2), halfWidth + mirrorBitmap.getWidth(), halfHeight + (mirrorBitmap.getHeight() / 2));
                break;
            case TOP_MIRROR:
                sourceDstRect = new Rect(halfWidth - sourceBitmap.getWidth() / 2, halfHeight, halfWidth + sourceBitmap.getWidth() / 2, halfHeight + sourceBitmap.getHeight());
                mirrorDstRect = new Rect(halfWidth - mirrorBitmap.getWidth() / 2, halfHeight - mirrorBitmap.getHeight(), halfWidth + mirrorBitmap.getWidth() / 2, halfHeight);
                break;
            case BOTTOM_MIRROR:
                sourceDstRect = new Rect(halfWidth - sourceBitmap.getWidth() / 2, halfHeight - sourceBitmap.getHeight(), halfWidth + sourceBitmap.getWidth() / 2, halfHeight);
                mirrorDstRect = new Rect(halfWidth - mirrorBitmap.getWidth() / 2, halfHeight, halfWidth + mirrorBitmap.getWidth() / 2, halfHeight + mirrorBitmap.getHeight());
                break;

        }
    }

    private void initSrcRects() {
        sourceSrcRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        mirrorSrcRect = new Rect(0, 0, mirrorBitmap.getWidth(), mirrorBitmap.getHeight());
    }

    // Each move shifts both images in opposite directions and undoes the shift
    // if the source image would no longer cover the mirror line
    private void moveBottom() {
        sourceDstRect.offset(0, -deltaY);
        mirrorDstRect.offset(0, deltaY);

        if (sourceDstRect.top > clipRectA.bottom || sourceDstRect.bottom < clipRectA.bottom) {
            sourceDstRect.offset(0, deltaY);
            mirrorDstRect.offset(0, -deltaY);
        }
    }

    private void moveLeft() {
        sourceDstRect.offset(+deltaX, 0);
        mirrorDstRect.offset(-deltaX, 0);
        // With the line at 540, the original may only slide left. Its left edge moved by deltaX 20
        // gives 560 > 540 and is undone, while -20 gives 520 and is kept until its right edge
        // would cross 540. After each kept move the original's left edge and the copy's right edge
        // stay the same distance from the line.
        if (sourceDstRect.left > clipRectA.left || sourceDstRect.right < clipRectA.left) {
            sourceDstRect.offset(-deltaX, 0);
            mirrorDstRect.offset(deltaX, 0);
        }
    }

    private void moveRight() {
        sourceDstRect.offset(-deltaX, 0);
        mirrorDstRect.offset(deltaX, 0);
        if (sourceDstRect.right < clipRectA.right || sourceDstRect.left > clipRectA.right) {
            sourceDstRect.offset(deltaX, 0);
            mirrorDstRect.offset(-deltaX, 0);
        }
    }

    private void moveTop() {
        sourceDstRect.offset(0, deltaY);
        mirrorDstRect.offset(0, -deltaY);
        if (sourceDstRect.bottom < clipRectA.top || sourceDstRect.top > clipRectA.top) {
            sourceDstRect.offset(0, -deltaY);
            mirrorDstRect.offset(0, deltaY);
        }
    }

    @Override
    public void recycle() {
        // Only the flipped copy is recycled, and the source bitmap is left to the code that
        // supplied it. draw must not run afterwards, because drawing a recycled bitmap throws.
        mirrorBitmap.recycle();
    }

    @Override
    public void handleTouch(MotionEvent event) {
        // Gestures with more than one pointer are ignored, except that the remaining pointer's
        // position is recorded when one is lifted.
        if (event.getPointerCount() <= 1) {
            handleTouch2(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // keep picks the other finger of the pair, so the next ACTION_MOVE measures from that
            // finger and the image does not jump.
            int keep = event.getActionIndex() == 0 ? 1 : 0;
            lastX = (int) event.getX(keep);
            lastY = (int) event.getY(keep);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Each image is clipped to its own half, so anything a move pushes across the centre line
        // is cut off instead of overlapping the other image.
        canvas.save();
        canvas.clipRect(clipRectA);
        canvas.drawBitmap(sourceBitmap, sourceSrcRect, sourceDstRect, null);
        canvas.restore();

        canvas.save();
        canvas.clipRect(clipRectB);
        canvas.drawBitmap(mirrorBitmap, mirrorSrcRect, mirrorDstRect, null);
        canvas.restore();
    }


    private BlendMode blendModeID = BlendMode.NORMAL;
    private int bgColor = -1;

    @Override
    public BlendMode getBlendMode() {
        return blendModeID;
    }

    @Override
    public void setBlendMode(BlendMode modeID) {
        this.blendModeID = modeID;
        // Only the copy is rebuilt; the rectangles, and with them any offset from dragging, stay
        // as they were.
        createMirroredBitmap();
    }

    @Override
    public int getColor() {
        return bgColor;
    }

    @Override
    public void setColor(int color) {
        this.bgColor = color;
        createMirroredBitmap();
    }

}
