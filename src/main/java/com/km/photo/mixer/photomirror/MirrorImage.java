/*
 * Places a bitmap on screen with a centre, scale and rotation, keeps its axis-aligned bounds for
 * hit tests, and draws it rotated about its centre with an optional border. setup must run before
 * any placement, because it measures the screen and bitmap and stores the origin offset that the
 * first accepted placement needs. Every placement, whether from setup or applyTransform, goes
 * through applyPlacement, which refuses boxes that leave less than 100 px on screen. The first
 * accepted placement ignores the requested size and puts the bitmap at its natural size at the
 * origin with scale 1.
 */
package com.km.photo.mixer.photomirror;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.km.photo.mixer.ImageItem;

public class MirrorImage
{
    private float rotation;
    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    private float  bottom;
    private float  top;
    private float right;
    private float left;
    private int alpha;
    private boolean flipped;
    private int flags;
    private int borderWidth;
    private int borderColor;
    private boolean bordered;
    private int bitmapWidth;
    private int bitmapHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Stays true until a placement is accepted; a rejected placement leaves it true.
     */
    private boolean firstLayout;

    /**
     * Offset added to the natural-size bounds on the first accepted placement, with x at index 0
     * and y at index 1; set by setup.
     */
    int[] origin;
    private Paint paint;
    private Bitmap bitmap;
    /**
     * 0 draws a rectangular border; any other value takes the path branch in draw.
     */
    private int shapeType;


    public MirrorImage(Bitmap bitmap, Resources res){
        this.flags = 1;
        this.alpha = 255;
        this.borderColor = (0xFFFFFFFF);
        this.paint = new Paint();
        this.shapeType= 0;
        this.borderWidth = 12;
        this.bitmap = bitmap;
        this.firstLayout = true;
        updateScreenSize(res);
    }

    /**
     * Width is the longer display side in landscape and the shorter side otherwise, whatever order
     * the metrics report; for example, metrics of 1920 × 1080 in portrait give 1080 × 1920.
     */
    private void updateScreenSize(Resources res) {
        final DisplayMetrics metrics = res.getDisplayMetrics();
        this .screenWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels));
        this.screenHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    // Accepts the placement only while the image keeps at least 100px on screen
    private boolean applyPlacement(final float centerX, final float centerY, final float scaleX, final float scaleY, final float rotation) {
        // bitmapWidth / 2 is integer division done before scaling, so a 401 px bitmap at scale 0.5
        // gives halfWidth 100.0.
        final float halfWidth = this.bitmapWidth / 2 * scaleX;
        final float halfHeight = this.bitmapHeight / 2 * scaleY;
        final float newLeft = centerX - halfWidth;
        final float newTop = centerY - halfHeight;
        final float newRight = centerX + halfWidth;
        final float newBottom = centerY + halfHeight;
        final boolean placed;
        // On a 1080 px wide screen, a box is refused if its left edge passes 980 or its right edge
        // falls below 100. A refused call changes no field and returns false.
        if (newLeft > this.screenWidth - 100.0f || newRight < 100.0f || newTop > this.screenHeight - 100.0f||newBottom < 100.0f) {
            placed = false;
        }
        else {
            placed = true;
            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotation = rotation;
            this.left = newLeft;
            this.top = newTop;
            this.right = newRight;
            this.bottom = newBottom;
            // Here the requested centre and scale only decided acceptance: the stored bounds are
            // rebuilt from the bitmap's own size plus origin, which must be non-null, while
            // rotation keeps the requested value.
            if (this.firstLayout) {
                // First layout: natural bitmap size placed at the origin
                bottom = this.bitmap.getHeight();
                top = 0.0f;
                left = 0.0f;
                right = bitmap.getWidth();
                final float shiftedLeft = this.left + this.origin[0];
                this.left = shiftedLeft;
                final float shiftedTop = this.top + this.origin[1];
                this.top = shiftedTop;
                final float shiftedRight = this.right + this.origin[0];
                this.right = shiftedRight;
                final float shiftedBottom = this.bottom + this.origin[1];
                this.bottom = shiftedBottom;
                // Example: origin {10, 20} and a 200 × 100 bitmap give bounds 10–210 by 20–120 and
                // a centre of (110, 70).
                this.centerX = shiftedLeft + (shiftedRight - shiftedLeft) / 2.0f;
                this.centerY = shiftedTop + (shiftedBottom - shiftedTop) / 2.0f;
                this.scaleY=(this.scaleX = 1.0f);
            }
            this.firstLayout = false;
        }
        return placed;
    }

    /**
     * Inclusive test against the unrotated bounds, so a rotated image is hit-tested by its
     * unrotated box.
     */
    public boolean contains(final float x, final float y) {
        return	x >= left && x <= right && y >= top && y <= bottom;
    }

    public void draw(final Canvas canvas) {
        this.paint.setAlpha(this.alpha);
        canvas.save();
        final float midX = (this.right + this.left) / 2.0f;
        final float midY = (this.bottom + this.top) / 2.0f;
        if (this.bitmap == null){
            canvas.setBitmap(Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888));
        }
        else {
            Rect rect = new Rect((int) this.left, (int) this.top, (int) this.right, (int) this.bottom);
            canvas.translate(midX, midY);
            // rotation is held in radians and converted to degrees for Canvas.rotate; the
            // surrounding translate pair turns the canvas about the midpoint of the bounds.
            canvas.rotate(this.rotation * 180.0f / 3.1415927f);
            canvas.translate(-midX, -midY);
            if (this.isBordered()) {
                Paint paint = new Paint();
                paint.setColor(this.borderColor);
                paint.setAlpha(this.alpha);
                final Path path = new Path();
                if (this.shapeType == 0) {
                    // Grows the bounds by borderWidth on each side (12 px by default) and is drawn
                    // before the bitmap, so only a frame of that width shows around the image.
                    canvas.drawRect(new Rect((int) this.left - this.borderWidth,(int) this.top - this.borderWidth, (int) this.right + this.borderWidth, (int) this.bottom + this.borderWidth), paint);
                }
                if (this.shapeType != 0) {
                    canvas.drawPath(path, paint);
                }
            }
            // The destination rect uses the bounds truncated to ints, and the bitmap is scaled to
            // fill it.
            canvas.drawBitmap(this.bitmap, null, rect, paint);
            canvas.restore();
        }
    }

    public float getRotation() {
        return this.rotation;
    }

    public float getCenterX() {
        return this.centerX;
    }

    public float getCenterY() {
        return this.centerY;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public boolean isBordered() {
        return this.bordered;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    public void setup(final Resources res, final int[] origin) {
        this.updateScreenSize(res);
        this.origin = origin;
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmapHeight = this.bitmap.getHeight();
        float centerX;
        float centerY;
        float scaleX;
        float scaleY;
        if (this.firstLayout) {
            // On first layout the centre is random in [100, dimension − 100) on each axis. The
            // scale is 0.2 plus up to 0.3 times the ratio of the longer screen side to the longer
            // bitmap side; for example, a 1920 screen and a 960 bitmap give a scale in [0.2, 0.8).
            centerX = (float) (Math.random() * (this.screenWidth - 200.0f)) + 100.0f;
            final float max = Math.max(this.screenWidth, this.screenHeight);
            final float max2 = Math.max(this.bitmapWidth, this.bitmapHeight);
            centerY = 100.0f + (float) (Math.random() * (this.screenHeight - 200.0f));
            scaleY = (scaleX = (float) (max / max2 * Math.random() * 0.3 + 0.2));
        }
        else {
            centerX = this.centerX;
            centerY = this.centerY;
            scaleX = this.scaleX;
            scaleY = this.scaleY;
            // Later layouts pull the centre back so an image past an edge sits 100 px inside it;
            // for example, left 1000 on a 1080 px screen moves centreX to 980.
            if (this.right < 100.0f) {
                centerX = 100.0f;
            }
            else if (this.left > this.screenWidth - 100.0f) {
                centerX = this.screenWidth - 100.0f;
            }
            if (this.bottom < 100.0f) {
                centerY = 100.0f;
            }
            else if (this.top > this.screenHeight - 100.0f) {
                centerY = this.screenHeight - 100.0f;
            }
        }
        // Rotation is reset to 0. The return value is ignored, so a refused layout keeps the
        // previous placement.
        this.applyPlacement(centerX, centerY, scaleX, scaleY, 0.0f);
    }

    /**
     * Returns applyPlacement's verdict; false means the transform would leave less than 100 px on
     * screen, and no field changed.
     */
    public boolean applyTransform(final ImageItem.TouchInfo transform) {
        // Bit 0x2 selects getScaleX and getScaleY for the two axes; otherwise getDefaultScale is
        // used for both. The constructor sets flags to 1, so that bit starts clear.
        return applyPlacement(transform.getX(), transform.getY(), ((this.flags & 0x2) != 0x0) ? transform.getScaleX() : transform.getDefaultScale(), ((this.flags & 0x2) != 0x0) ? transform.getScaleY() : transform.getDefaultScale(), transform.getRotation());
    }
}
