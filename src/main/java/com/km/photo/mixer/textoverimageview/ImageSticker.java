package com.km.photo.mixer.textoverimageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.km.photo.mixer.TransformItem;

/**
 * A picture on a frame: the frame's cell masks (drawn with the eraser paint the view gives them)
 * and the photos placed in the cells. Moved by GestureHandler like the other items; a locked
 * sticker stays where it was put and a sticker in its frame is drawn clipped to the frame rect
 * (a cell, relative to the frame area the view clips its drawing to).
 */
public class ImageSticker extends TransformItem {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selected;
    private boolean locked;
    private boolean inFrame;
    private boolean removable = true;
    private RectF frameRect;
    private Uri uri;

    public ImageSticker(Bitmap bitmap, Resources res) {
        super(bitmap, res);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.YELLOW);
    }

    /** Centres the sticker on the screen at its own size the first time. */
    public void load(Resources res) {
        readDisplaySize(res);
        if (firstLoad) {
            centerX = displayWidth / 2f;
            centerY = displayHeight / 2f;
            firstLoad = false;
        }
    }

    /**
     * Places the sticker in rect: stretched to fill it exactly when fill is true (a cell mask),
     * else scaled to cover it keeping its proportions (a photo).
     */
    public void load(Resources res, RectF rect, boolean fill) {
        readDisplaySize(res);
        placeInRect(rect);
        if (fill && width > 0 && height > 0) {
            scaleX = rect.width() / width;
            scaleY = rect.height() / height;
        }
    }

    @Override
    public boolean setPosition(com.km.photo.mixer.ImageItem.TouchInfo touchInfo) {
        return !locked && super.setPosition(touchInfo);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        if (inFrame && frameRect != null) {
            // The editors give the cell rect relative to the frame area, the clip the view draws
            // the frame in.
            android.graphics.Rect area = canvas.getClipBounds();
            RectF cell = new RectF(frameRect);
            cell.offset(area.left, area.top);
            canvas.clipRect(cell);
        }
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -width / 2f, -height / 2f, paint);
        if (selected) {
            canvas.drawRect(-width / 2f, -height / 2f, width / 2f, height / 2f, borderPaint);
        }
        canvas.restore();
    }

    public float getLeft() {
        return centerX - width * scaleX / 2f;
    }

    public float getTop() {
        return centerY - height * scaleY / 2f;
    }

    public float getRight() {
        return centerX + width * scaleX / 2f;
    }

    public float getBottom() {
        return centerY + height * scaleY / 2f;
    }

    public void setBitmap(Bitmap bitmap) {
        setImage(bitmap);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setInFrame(boolean inFrame) {
        this.inFrame = inFrame;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setFrameRect(RectF frameRect) {
        this.frameRect = new RectF(frameRect);
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
