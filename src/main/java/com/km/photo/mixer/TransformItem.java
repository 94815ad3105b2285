package com.km.photo.mixer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * The part ImageItem, StickerItem and textart.TextItem share: a bitmap placed by its centre, its
 * scale on each axis and an angle in radians, moved by GestureHandler through setPosition.
 */
public abstract class TransformItem
{
	/** An item may not be moved so far that less than this many pixels of it stay on screen. */
	private static final float SCREEN_MARGIN = 100;

	protected Bitmap bitmap;
	protected int width;
	protected int height;
	protected float centerX;
	protected float centerY;
	protected float scaleX = 1;
	protected float scaleY = 1;
	protected float angle;
	protected int displayWidth;
	protected int displayHeight;
	protected boolean firstLoad = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	protected TransformItem(Bitmap bitmap, Resources res)
	{
		setImage(bitmap);
		if (res != null)
		{
			readDisplaySize(res);
		}
	}

	protected void setImage(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		width = bitmap == null ? 0 : bitmap.getWidth();
		height = bitmap == null ? 0 : bitmap.getHeight();
	}

	protected void readDisplaySize(Resources res)
	{
		DisplayMetrics metrics = res.getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
	}

	/**
	 * Places the item centred in rect, scaled so that it covers the whole rect.
	 */
	protected void placeInRect(RectF rect)
	{
		float scale = (width == 0 || height == 0) ? 1 : Math.max(rect.width() / width, rect.height() / height);
		centerX = rect.centerX();
		centerY = rect.centerY();
		scaleX = scale;
		scaleY = scale;
		angle = 0;
		firstLoad = false;
	}

	/**
	 * Sets the transform, unless the item would then lie (almost) wholly off the screen.
	 */
	protected boolean place(float centerX, float centerY, float scaleX, float scaleY, float angle)
	{
		float halfWidth = width / 2f * scaleX;
		float halfHeight = height / 2f * scaleY;
		if (displayWidth > 0 && displayHeight > 0)
		{
			if (centerX - halfWidth > displayWidth - SCREEN_MARGIN || centerX + halfWidth < SCREEN_MARGIN
					|| centerY - halfHeight > displayHeight - SCREEN_MARGIN || centerY + halfHeight < SCREEN_MARGIN)
			{
				return false;
			}
		}
		this.centerX = centerX;
		this.centerY = centerY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.angle = angle;
		return true;
	}

	/**
	 * Takes the position, scale and angle a gesture asks for. Returns false, changing nothing,
	 * when the item would leave the screen.
	 */
	public boolean setPosition(ImageItem.TouchInfo touchInfo)
	{
		float newScaleX = touchInfo.isScaleXY() ? touchInfo.getScaleX() : touchInfo.getDefaultScale();
		float newScaleY = touchInfo.isScaleXY() ? touchInfo.getScaleY() : touchInfo.getDefaultScale();
		return place(touchInfo.getX(), touchInfo.getY(), newScaleX, newScaleY, touchInfo.getRotation());
	}

	/**
	 * True when (x, y) falls on the item as drawn, rotation included.
	 */
	public boolean containsPoint(float x, float y)
	{
		if (width == 0 || height == 0 || scaleX == 0 || scaleY == 0)
		{
			return false;
		}
		float dx = x - centerX;
		float dy = y - centerY;
		double cos = Math.cos(-angle);
		double sin = Math.sin(-angle);
		float localX = (float) (dx * cos - dy * sin) / scaleX;
		float localY = (float) (dx * sin + dy * cos) / scaleY;
		return Math.abs(localX) <= width / 2f && Math.abs(localY) <= height / 2f;
	}

	public void draw(Canvas canvas)
	{
		if (bitmap == null)
		{
			return;
		}
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate((float) Math.toDegrees(angle));
		canvas.scale(scaleX, scaleY);
		canvas.drawBitmap(bitmap, -width / 2f, -height / 2f, paint);
		canvas.restore();
	}

	public float getCenterX()
	{
		return centerX;
	}

	public float getCenterY()
	{
		return centerY;
	}

	public float getScaleX()
	{
		return scaleX;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	/** The angle in radians. */
	public float getAngle()
	{
		return angle;
	}
}
