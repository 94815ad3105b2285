package com.km.photo.mixer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;

/**
 * A photo on a collage canvas. It is moved, scaled and rotated by GestureHandler (TouchInfo), can
 * be placed into a rect (a frame cell), and then stays clipped to that rect while locked.
 * Gallery lists also use it as a plain entry: bitmap, date and file path.
 */
public class ImageItem extends TransformItem
{
	private Uri uri;
	private RectF bounds;
	private RectF area;
	private boolean locked = true;
	private boolean touchable = true;
	private String date;
	private String imagePath;

	public ImageItem(Bitmap bitmap, Resources res)
	{
		super(bitmap, res);
	}

	/**
	 * A gallery entry: the thumbnail, its date and the path of the image file.
	 */
	public ImageItem(Bitmap bitmap, String date, String imagePath)
	{
		super(bitmap, null);
		this.date = date;
		this.imagePath = imagePath;
	}

	/**
	 * Places the item in the middle of the screen, at half the screen's shorter side, the first
	 * time; later calls only take the new screen size.
	 */
	public void load(Resources res)
	{
		readDisplaySize(res);
		if (firstLoad)
		{
			float side = Math.min(displayWidth, displayHeight) / 2f;
			float scale = (width == 0 || height == 0) ? 1 : side / Math.max(width, height);
			centerX = displayWidth / 2f;
			centerY = displayHeight / 2f;
			scaleX = scale;
			scaleY = scale;
			angle = 0;
			firstLoad = false;
		}
	}

	/**
	 * Places the item centred in rect, covering it, and keeps it clipped to rect while locked.
	 */
	public void load(Resources res, RectF rect)
	{
		readDisplaySize(res);
		area = new RectF(rect);
		placeInRect(rect);
	}

	@Override
	public boolean setPosition(TouchInfo touchInfo)
	{
		if (!touchable)
		{
			return false;
		}
		return super.setPosition(touchInfo);
	}

	@Override
	public boolean containsPoint(float x, float y)
	{
		if (locked && area != null && !area.contains(x, y))
		{
			return false;
		}
		return super.containsPoint(x, y);
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (locked && area != null)
		{
			canvas.save();
			canvas.clipRect(area);
			super.draw(canvas);
			canvas.restore();
		}
		else
		{
			super.draw(canvas);
		}
	}

	/**
	 * Replaces the picture and keeps the size it is shown at.
	 */
	public void setBitmap(Bitmap bitmap)
	{
		float shownWidth = width * scaleX;
		float shownHeight = height * scaleY;
		setImage(bitmap);
		if (width > 0 && height > 0 && shownWidth > 0 && shownHeight > 0)
		{
			float scale = area != null ? Math.max(area.width() / width, area.height() / height)
					: Math.max(shownWidth / width, shownHeight / height);
			scaleX = scale;
			scaleY = scale;
		}
	}

	public Bitmap getImage()
	{
		return bitmap;
	}

	public String getImagePath()
	{
		return imagePath;
	}

	public Uri getUri()
	{
		return uri;
	}

	public void setUri(Uri uri)
	{
		this.uri = uri;
	}

	/**
	 * The rect the caller placed the photo for (e.g. a frame cell in frame coordinates), kept so it
	 * can place a replacement photo the same way.
	 */
	public RectF getBounds()
	{
		return bounds;
	}

	public void setBounds(RectF bounds)
	{
		this.bounds = bounds;
	}

	/** Locked (the default): the photo stays clipped to the rect it was loaded into. */
	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	/** Touchable (the default): gestures may move, scale and rotate the photo. */
	public void setTouchable(boolean touchable)
	{
		this.touchable = touchable;
	}

	/**
	 * A position, scale and angle for an item, as GestureHandler hands it between the item and the
	 * view: a centre, one scale used when both axes scale alike, a scale per axis, an angle in
	 * radians, and for each of these whether the gesture may change it.
	 */
	public static class TouchInfo
	{
		private float x;
		private float y;
		private boolean scaleUniform;
		private float scale = 1;
		private boolean scaleXY;
		private float scaleX = 1;
		private float scaleY = 1;
		private boolean rotate;
		private float rotation;

		public void set(float x, float y, boolean scaleUniform, float scale, boolean scaleXY,
				float scaleX, float scaleY, boolean rotate, float rotation)
		{
			this.x = x;
			this.y = y;
			this.scaleUniform = scaleUniform;
			this.scale = scale;
			this.scaleXY = scaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.rotate = rotate;
			this.rotation = rotation;
		}

		public float getX()
		{
			return x;
		}

		public float getY()
		{
			return y;
		}

		/** The scale used when both axes scale alike. */
		public float getDefaultScale()
		{
			return scale;
		}

		public float getScaleX()
		{
			return scaleX;
		}

		public float getScaleY()
		{
			return scaleY;
		}

		public float getRotation()
		{
			return rotation;
		}

		boolean isScaleUniform()
		{
			return scaleUniform;
		}

		boolean isScaleXY()
		{
			return scaleXY;
		}

		boolean isRotate()
		{
			return rotate;
		}
	}
}
