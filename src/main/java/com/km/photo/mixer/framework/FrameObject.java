/*
 * Places a user image inside one slot of a collage frame and lets the user drag, pinch and rotate
 * it there. The constructor and updateFrameObject map the slot rectangle from the frame's base
 * layout into screen space and allocate an offscreen bitmap of that size. draw paints the
 * transformed image into that bitmap and then copies it to the caller's canvas at rectDest, so the
 * image is clipped to the slot. Touch events change rectImageDest, the scale and the rotation, and
 * the next draw picks them up.
 */
package com.km.photo.mixer.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class FrameObject implements ScaleGestureDetector.OnScaleGestureListener, RotationDetector.OnRotationGestureListener {

    /**
     * rectImageSource is the whole image and rectImageDest is where it lands inside the offscreen
     * bitmap; rectSource is the whole offscreen bitmap and rectDest is where that bitmap lands on
     * the outer canvas.
     */
    private Rect rectImageSource, rectImageDest, rectDest, rectSource;
    /**
     * The scale factors and rotateImage (in degrees, as Canvas.rotate takes them) are applied
     * about the centre of rectImageDest in draw.
     */
    private float scaleImageX, scaleImageY, rotateImage, rotateShape;
    /**
     * bitmap is the slot-sized offscreen buffer that canvasDrawer paints into; bitmapImage is the
     * picture shown in it.
     */
    private Bitmap bitmapImage, bitmap;
    private ScaleGestureDetector scaleGestureDetector;
    private RotationDetector rotationDetector;

    private OnFrameClickListener frameClickListener;

    private GestureDetector doubleTapDetector;

    private int lastX;
    private int lastY;
    private long timeTap;
    /**
     * Milliseconds within which a release counts toward tapCount in handleDrag.
     */
    private long timeDoubleTapInterval = 500;// Default
    private int tapCount = 0;

    private boolean isDragging = false;
    /**
     * Set by setBitmapImage's isPic flag; while true the gesture detectors and dragging are active
     * and the single-click callback is not sent.
     */
    private boolean isUpdated = false;

    public boolean isUpdated() {
        return isUpdated;
    }

    private Canvas canvasDrawer;

    public void setUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    /**
     * Forwards double taps to the listener; this detector only receives events while isUpdated is
     * true.
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            frameClickListener.onFrameDoubleClick(FrameObject.this);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    };

    /**
     * Example: with rectFrameBaseManual 500 wide and rectFrameDest 1000 wide starting at x=40, a
     * shape left edge of 100 maps to 100*2+40 = 240. The slot must scale to a positive width and
     * height, because Bitmap.createBitmap rejects zero or negative sizes.
     */
    public FrameObject(Bitmap image, float scaleImgX, float scaleImgY, float rotateImg, Rect rectShapeManual, Rect rectFrameBaseManual, Rect rectFrameDest, OnFrameClickListener listener) {
        this.frameClickListener = listener;
        this.bitmapImage = image;
        this.scaleImageX = scaleImgX;
        this.scaleImageY = scaleImgY;
        this.rotateImage = rotateImg;


        rectImageSource = new Rect(0, 0, bitmapImage.getWidth(), bitmapImage.getHeight());

        float dstRatioW = (float) rectFrameDest.width() / rectFrameBaseManual.width();
        float dstRatioH = (float) rectFrameDest.height() / rectFrameBaseManual.height();

        this.rectDest = new Rect(
                (int) (rectShapeManual.left * dstRatioW),
                (int) (rectShapeManual.top * dstRatioH),
                (int) (rectShapeManual.right * dstRatioW),
                (int) (rectShapeManual.bottom * dstRatioH)
        );
        rectDest.offset(rectFrameDest.left, rectFrameDest.top);

        this.bitmap = Bitmap.createBitmap(rectDest.width(), rectDest.height(), Bitmap.Config.ARGB_8888);

        canvasDrawer = new Canvas(bitmap);

        rectSource = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The image is fitted inside the slot with its aspect ratio kept and then centred; because
        // isScaleUp is false, an image smaller than the slot in both dimensions keeps its own
        // size.
        rectImageDest = FrameUtility.getScaledRect(rectImageSource, rectDest.width(), rectDest.height(), false, true);

        scaleGestureDetector = new ScaleGestureDetector(FrameObject.this);
        rotationDetector = new RotationDetector(FrameObject.this);
        doubleTapDetector = new GestureDetector(gestureListener);
    }

    /**
     * Rebuilds the slot mapping and offscreen buffer for a new frame size. rectImageDest is
     * recomputed from scratch, so any drag offset is lost, while scale and rotation are kept.
     */
    public void updateFrameObject(Rect rectShapeManual, Rect rectFrameBaseManual, Rect rectFrameDest) {
        float dstRatioW = (float) rectFrameDest.width() / rectFrameBaseManual.width();
        float dstRatioH = (float) rectFrameDest.height() / rectFrameBaseManual.height();

        rectDest = new Rect(
                (int) (rectShapeManual.left * dstRatioW),
                (int) (rectShapeManual.top * dstRatioH),
                (int) (rectShapeManual.right * dstRatioW),
                (int) (rectShapeManual.bottom * dstRatioH)
        );
        rectDest.offset(rectFrameDest.left, rectFrameDest.top);

        // The old buffer is recycled before it is replaced so that its pixel memory is released;
        // canvasDrawer must then be rebuilt on the new bitmap, since drawing into a recycled one
        // fails.
        if (bitmap != null) {
            this.bitmap.recycle();
            bitmap = null;
            System.gc();
        }

        this.bitmap = Bitmap.createBitmap(rectDest.width(), rectDest.height(), Bitmap.Config.ARGB_8888);


        canvasDrawer = new Canvas(bitmap);

        rectSource = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        rectImageDest = FrameUtility.getScaledRect(rectImageSource, rectDest.width(), rectDest.height(), false, true);
    }

    public Bitmap getBitmapImage() {
        return bitmapImage;
    }

    /**
     * Replaces the picture and resets its placement, sets rotation to 0 and scale to 1; isPic
     * decides whether the frame then counts as filled.
     */
    public void setBitmapImage(Bitmap bitmapImage, boolean isPic) {
        this.isUpdated = isPic;
        this.bitmapImage = bitmapImage;
        this.rectImageSource = new Rect(0, 0, this.bitmapImage.getWidth(), this.bitmapImage.getHeight());
        this.rectImageDest = FrameUtility.getScaledRect(rectImageSource, rectDest.width(), rectDest.height(), false, true);
        setRotateImage(0);
        setScaleImageX(1);
        setScaleImageY(1);
    }

    public Bitmap getBitmapShape() {
        return bitmap;
    }

    public void setBitmapShape(Bitmap bitmapShape) {
        this.bitmap = bitmapShape;
    }

    public Rect getRectImageSource() {
        return rectImageSource;
    }

    public void setRectImageSource(Rect rectImageSource) {
        this.rectImageSource = rectImageSource;
    }

    public Rect getRectImageDest() {
        return rectImageDest;
    }

    public void setRectImageDest(Rect rectImageDest) {
        this.rectImageDest = rectImageDest;
    }

    public float getScaleImageX() {
        return scaleImageX;
    }

    public void setScaleImageX(float scaleImageX) {
        this.scaleImageX = scaleImageX;
    }

    public float getScaleImageY() {
        return scaleImageY;
    }

    public void setScaleImageY(float scaleImageY) {
        this.scaleImageY = scaleImageY;
    }

    public float getRotateImage() {
        return rotateImage;
    }

    public void setRotateImage(float rotateImage) {
        this.rotateImage = rotateImage;
    }

    public float getRotateShape() {
        return rotateShape;
    }

    public void setRotateShape(float rotateShape) {
        this.rotateShape = rotateShape;
    }

    /**
     * Moves the image within the slot in buffer pixels; the offset lasts until the placement is
     * recomputed.
     */
    public void dragImage(int dx, int dy) {
        rectImageDest.offset(dx, dy);
    }

    public void scaleImage(float sx, float sy) {
        this.scaleImageX = sx;
        this.scaleImageY = sy;
    }

    public void rotateImage(float rotate) {
        this.rotateImage = rotate;
    }

    public void rotateShape(float rotate) {
        this.rotateShape = rotate;
    }


    /**
     * Each call clears the buffer to transparent, then scales and rotates about the image's centre
     * so the picture turns in place. save and restore keep those transforms from piling up across
     * calls. Anything that falls outside the buffer is cut off when the buffer is copied to
     * rectDest.
     */
    public void draw(Canvas canvas) {
        canvasDrawer.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvasDrawer.save();
        canvasDrawer.scale(scaleImageX, scaleImageY, rectImageDest.centerX(), rectImageDest.centerY());
        canvasDrawer.rotate(rotateImage, rectImageDest.centerX(), rectImageDest.centerY());
        canvasDrawer.drawBitmap(bitmapImage, rectImageSource, rectImageDest, null);

        canvasDrawer.restore();

        canvas.drawBitmap(bitmap, rectSource, rectDest, null);

    }

    /**
     * Scale, rotation and double-tap detection run only for a filled frame. Drag handling runs for
     * every event because it also reports the first touch on an empty frame.
     */
    public void onTouchEvent(MotionEvent event) {
        if (isUpdated) {
            scaleGestureDetector.onTouchEvent(event);
            rotationDetector.onTouchEvent(event);
            doubleTapDetector.onTouchEvent(event);
        }
        handleDrag(event);
    }

    private void handleDrag(MotionEvent event) {
        // Events with two or more pointers are left to the scale and rotation detectors.
        if (event.getPointerCount() < 2)
            switch (event.getAction()) {

                case MotionEvent.ACTION_POINTER_UP:
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    break;
                // On an empty frame the first touch is reported as a click, which lets the caller
                // choose an image for this slot.
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    if (timeTap == 0) {
                        timeTap = System.currentTimeMillis();
                    }
                    isDragging = true;
                    if (!isUpdated)
                        frameClickListener.onFrameClick(FrameObject.this);
                    break;
                // Movement is applied as the delta since the previous event, and then the
                // reference point moves forward; a move in either branch resets tapCount.
                case MotionEvent.ACTION_MOVE:
                    if (isDragging && isUpdated) {
                        rectImageDest.offset((int) (event.getX() - lastX),
                                (int) (event.getY() - lastY));
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();

                        tapCount = 0;
                    } else {

                        tapCount = 0;
                    }
                    break;

                // Example: a release 100 ms after the down raises tapCount to 1, and a second
                // release 300 ms later raises it to 2, which clears the count; timeTap is stamped
                // again either way. A release more than 500 ms after timeTap sets the count back
                // to 1.
                case MotionEvent.ACTION_UP:
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    if (System.currentTimeMillis() - timeTap <= timeDoubleTapInterval) {

                        tapCount++;
                        if (tapCount >= 2) {

                            tapCount = 0;
                            timeTap = 0;
                        }
                        timeTap = System.currentTimeMillis();
                    } else {
                        tapCount = 1;
                        timeTap = System.currentTimeMillis();
                    }
                    break;
            }
    }

    /**
     * The detector's scale replaces both axes at once, so X and Y stay equal; clearing isDragging
     * stops one-finger drag until the next ACTION_DOWN.
     */
    @Override
    public void OnScale(ScaleGestureDetector scaleDetector) {
        isDragging = false;
        scaleImageX = scaleImageY = scaleDetector.getScale();

        tapCount = 0;
    }

    /**
     * Sets an absolute angle from the detector instead of adding to the current one, and stops
     * dragging in the same way as OnScale.
     */
    @Override
    public void OnRotation(RotationDetector rotationDetector) {
        isDragging = false;
        rotateImage = rotationDetector.getAngle();
        tapCount = 0;
    }

    public Rect getRectDest() {
        return rectDest;
    }

    public void setRectDest(Rect rectDest) {
        this.rectDest = rectDest;
    }

    public Rect getRectSource() {
        return rectSource;
    }

    public void setRectSource(Rect rectSource) {
        this.rectSource = rectSource;
    }
}
