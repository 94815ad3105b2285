/*
 * A photo item confined to a rectangle whose edges come from four control points, drawn clipped to
 * a rounded version of that rectangle. applyPath must run first: it takes the left, top, right and
 * bottom points, builds rectBoundry from their edge coordinates, then builds the clip path, the
 * paints and the inherited center. After the points move, updateBlock rebuilds the rectangle,
 * refreshes the clip, snaps the points back to edge midpoints and recenters. draw overlays a
 * border or frame bitmap depending on the shared Constant.STYLE and FilmStripView.mode values.
 */
package com.km.photo.mixer.filmstrips;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import java.util.List;

public class StripImageItem extends PhotoItem {
	/**
	 * Used as both corner radii of the clip path, so 0 gives square corners.
	 */
	private float cornerAngle = 0;
	private float originalImageWidth, originalImageHeight;
	private float imageWidth, imageHeight;
	private String year = "2015";

	private Paint paintText;
	private Uri mUri;

	private Paint paintBoundry;
	private Path clipPath;
	public RectF rectBoundry;

	/**
	 * Left, top, right and bottom handles: the rectangle takes x from points 1 and 3 and y from
	 * points 2 and 4.
	 */
	public ControlPoint controlPoint1;
	public ControlPoint controlPoint2;
	public ControlPoint controlPoint3;
	public ControlPoint controlPoint4;

	private float borderWidth = 10;
	/**
	 * Inset currently applied to rectBoundry; setPadding applies only the change from this value.
	 */
	private int padding;
	private Paint paintBorder;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public StripImageItem(Bitmap bit, Resources res) {
		super(bit, res);
		borderWidth = 10;
	}

	public float getCornerAngle() {
		return cornerAngle;
	}

	/**
	 * Kept as an absolute value capped at 180, so -200 becomes 180. Call only after applyPath,
	 * because updateClipPath needs clipPath.
	 */
	public void setCornerAngle(float cornerAngle) {
		this.cornerAngle = cornerAngle;
		this.cornerAngle = Math.abs(this.cornerAngle);

		this.cornerAngle = this.cornerAngle > 180 ? 180 : this.cornerAngle;
		updateClipPath();
	}

	/**
	 * controlPoints needs at least four entries in left, top, right, bottom order. The rectangle
	 * must be built before the clip path and init, which both read it.
	 */
	public void applyPath(Resources res, List<ControlPoint> controlPoints,
			float imageWidth, float imageHeight) {
		this.originalImageWidth = imageWidth;
		this.originalImageHeight = imageHeight;
		this.controlPoint1 = controlPoints.get(0);
		this.controlPoint2 = controlPoints.get(1);
		this.controlPoint3 = controlPoints.get(2);
		this.controlPoint4 = controlPoints.get(3);
		generateBoundryRect();
		generateClipPath();
		initTextPaint();
		init();
	}

	private void initTextPaint(){
	    paintText = new Paint();
	    paintText.setColor(Color.WHITE);

	    paintBorder = new Paint();
	    paintBorder.setStyle(Paint.Style.STROKE);
	    paintBorder.setStrokeWidth(borderWidth);
	    paintBorder.setColor(Color.WHITE);
	}
	
	public void updateBlock() {
		updatePoints();
		centerX = rectBoundry.centerX();
		centerY = rectBoundry.centerY();
	}

	private void init() {
		paintBoundry = new Paint();
		paintBoundry.setStyle(Paint.Style.STROKE);
		paintBoundry.setColor(Color.BLUE);
		paintBoundry.setStrokeWidth(2);
		centerX = rectBoundry.centerX();
		centerY = rectBoundry.centerY();
	}

	@Override
	public RectF getBounds() {
		return rectBoundry;
	}

	public void setRectBoundry(RectF rectBoundry) {
		this.rectBoundry = rectBoundry;
	}

	private void generateBoundryRect() {
		// Points left (10,50), top (60,0), right (110,50) and bottom (60,100) give the rectangle
		// (10,0)-(110,100).
		rectBoundry = new RectF(controlPoint1.x, controlPoint2.y,
				controlPoint3.x, controlPoint4.y);
	}

	private void generateClipPath() {
		clipPath = new Path();
		clipPath.addRoundRect(rectBoundry, cornerAngle, cornerAngle,
				Path.Direction.CW);
	}

	private void updatePoints() {
		// The rectangle is updated first because the clip path and the midpoint snapping both read
		// it.
		updateBoundryRect();
		updateClipPath();
		updateControlPoints();
	}

	private void updateControlPoints() {
		// Each handle snaps to the midpoint of its edge; for rectangle (10,0)-(110,100), left
		// becomes (10,50) and top becomes (60,0).
		controlPoint1.x = rectBoundry.left;
		controlPoint1.y = rectBoundry.centerY();
		controlPoint2.y = rectBoundry.top;
		controlPoint2.x = rectBoundry.centerX();
		controlPoint3.x = rectBoundry.right;
		controlPoint3.y = rectBoundry.centerY();
		controlPoint4.y = rectBoundry.bottom;
		controlPoint4.x = rectBoundry.centerX();
	}

	private void updateBoundryRect() {
		rectBoundry.set(controlPoint1.x, controlPoint2.y, controlPoint3.x,
				controlPoint4.y);
	}

	private void updateClipPath() {
		// Without reset, addRoundRect would add a second shape alongside the old one.
		clipPath.reset();
		clipPath.addRoundRect(rectBoundry, cornerAngle, cornerAngle,
				Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		// save and restore keep the clip from affecting later drawing on the canvas.
		canvas.save();
		if (clipPath != null)
			canvas.clipPath(clipPath);
		super.draw(canvas);
		if(Constant.STYLE==222){
		canvas.drawRect(rectBoundry, paintBorder);
		}
		// film strip mode 22 is horizontal, 21 is vertical
		if (FilmStripView.mode == 22) {
			if (Constant.STYLE == 111) {
				// A null source rectangle stretches the whole frame bitmap over rectBoundry.
				canvas.drawBitmap(FilmStripView.frameBitmap, null,
						rectBoundry, paintBorder);
			}
		} else if (FilmStripView.mode == 21) {
			if (Constant.STYLE == 111) {
				canvas.drawBitmap(FilmStripView.rotatedFrame, null,
						rectBoundry, paintBorder);
			}
		}
		canvas.restore();
	}

	@Override
	public boolean isPointInside(float x, float y) {
		// Hit testing uses the plain rectangle, so touches in the rounded-off corners still count.
		return rectBoundry.contains(x, y);
	}

	public void setPadding(int padding) {
		// Only the change is inset: going from padding 0 to 8 shrinks each side by 8, then going
		// from 8 to 5 gives -3 and grows each side back by 3.
		int v = padding - this.padding;
		rectBoundry.inset(v, v);
		updateClipPath();
		updateControlPoints();
		this.padding = padding;
	}

	public int getPadding() {
		return this.padding;
	}

	public void setUri(Uri uri) {
		this.mUri = uri;

	}

	public Uri getUri() {
		return this.mUri;
	}
	/**
	 * Call after applyPath, which creates paintBorder.
	 */
	public void setBorderTexture(Bitmap bmp){
		// REPEAT on both axes tiles the texture along the border stroke.
		paintBorder.setShader(new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
	}
}
