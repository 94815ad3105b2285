/*
 * Shows a photo inside one path and a horizontally mirrored copy inside a second path, and lets a
 * one-finger drag slide the two images in opposite directions. The constructor builds the mirrored
 * bitmap first, then the clip bounds and regions, then the destination rectangles; this order
 * matters because initDestRect reads both the reflected bitmap and the reflected clip bounds. draw
 * paints each bitmap through its own path, while onTouch turns drags into offsets applied by
 * updateForLeftMirror.
 */
package com.km.photo.mixer.photomirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

public class LeftMirror {

	Path mPath1;

	Path mPath3;

	private Context mContext;

	private Bitmap mOriginalBitmap;

	private Bitmap mReflectedBitmap;

	private Rect rectDestOriginal;

	private Rect rectDestReflecred;

	/**
	 * Both clip rectangles are static, so every new instance overwrites the bounds seen by all
	 * instances.
	 */
	public static Rect rectClipOriginal;

	public static Rect rectClipReflected;

	private Region regionLeft;

	private Region regionRight;

	private int centerX;

	private int centerY;

	private int deltaX;

	private int deltaY;

	private int lastX;
	private int lastY;

	public LeftMirror(Context context, Bitmap image, Path path1, Path path3) {
		mContext = context;
		mOriginalBitmap = image;
		mPath1 = path1;
		mPath3 = path3;
		createMirrorImages();
		initClipRects();
		initDestRect();
	}

	private void createMirrorImages() {
		if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
			mReflectedBitmap = MirrorEffects
					.getHMirror(
							mContext.getResources(),
							mOriginalBitmap,
							com.km.photo.mixer.photomirror.ConstantPhotoMirror.EFFECT_TYPE_ORIGINAL);
		}
	}

	private void initClipRects() {

		RectF rect = new RectF();
		mPath1.computeBounds(rect, true);
		rectClipOriginal = new Rect();
		rect.round(rectClipOriginal);
		regionLeft = new Region();
		// Clipping the region to the path's own bounds makes contains() follow the path shape,
		// which drag hit-testing relies on.
		regionLeft.setPath(
				mPath1,
				new Region((int) rect.left, (int) rect.top, (int) rect.right,
						(int) rect.bottom));


		RectF rect2 = new RectF();
		mPath3.computeBounds(rect2, true);
		rectClipReflected = new Rect();
		rect2.round(rectClipReflected);
		regionRight = new Region();
		regionRight
				.setPath(
						mPath3,
						new Region((int) rect2.left, (int) rect2.top,
								(int) rect2.right, (int) rect2.bottom));
	}

	private void initDestRect() {
		this.centerX = rectClipReflected.left;
		centerY = rectClipReflected.centerY();
		rectDestReflecred = new Rect(centerX, centerY
				- (mReflectedBitmap.getHeight() / 2),
				centerX + mReflectedBitmap.getWidth(), centerY
						+ +(mReflectedBitmap.getHeight() / 2));
		// For a reflected clip starting at x 300 and 300 wide, with a 400-wide bitmap, the
		// difference is (400-300)/2 = 50. The reflected image then moves to 250..650, centred on
		// the clip, and the original, which ends at 300, moves right by the same 50.
		int reflectionWidthDiffBy2 = (rectDestReflecred.width() - rectClipReflected
				.width()) / 2;
		rectDestReflecred.offset(-reflectionWidthDiffBy2, 0);

		rectDestOriginal = new Rect(
				centerX - mOriginalBitmap.getWidth(),
				centerY - (mOriginalBitmap.getHeight() / 2),
				centerX,
				centerY + (mOriginalBitmap.getHeight() / 2));
		rectDestOriginal.offset(reflectionWidthDiffBy2, 0);

	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(mPath1);
		canvas.drawBitmap(mOriginalBitmap, null, rectDestOriginal, null);
		canvas.restore();

		canvas.save();
		canvas.clipPath(mPath3);
		canvas.drawBitmap(mReflectedBitmap, null, rectDestReflecred, null);
		canvas.restore();
	}

	public void onTouch(MotionEvent event) {
		// Multi-touch gestures are ignored, so only single-finger drags move the images.
		if (event.getPointerCount() > 1)
			return;
		handleDrag(event);
	}

	private void handleDrag(MotionEvent event) {

		Point point = new Point();
		point.x = (int)event.getX();
		point.y = (int)event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			deltaX = (int) event.getX();
			deltaY = (int) event.getY();

			lastX = (int) event.getX();
			lastY = (int) event.getY();

			break;

		case MotionEvent.ACTION_MOVE:

			if (regionLeft != null && regionRight != null
					&& (regionLeft.contains(point.x, point.y) || regionRight.contains(point.x, point.y))) {

				// The delta is positive when the finger moves away from centerX on either side, so
				// moving outward spreads the images apart and moving inward draws them together.
				if (centerX >= event.getX()) {
					deltaX = (int) (lastX - event.getX());
				} else {
					deltaX = (int) (event.getX() - lastX);
				}

				deltaY = (int) (event.getY() - lastY);

				updateForLeftMirror();
			}
			// The last position updates even when the finger is outside both regions, so the next
			// move inside them does not jump.
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		}
	}

	private void updateForLeftMirror() {
		// Moving the images in opposite directions keeps the reflection symmetric about the shared
		// edge.
		rectDestOriginal.offset(-this.deltaX, 0);
		rectDestReflecred.offset(this.deltaX, 0);

		// undo the move when the original image leaves its clip bounds
		if (rectDestOriginal.right < rectClipOriginal.right
				|| rectDestOriginal.left > rectClipOriginal.left) {

			rectDestOriginal.offset(this.deltaX, 0);
			rectDestReflecred.offset(-this.deltaX, 0);
		}
	}

	

	/**
	 * Destroy Mirror
	 */
	public void destroyMirror() {
		
		if(mOriginalBitmap!=null && !mOriginalBitmap.isRecycled()) {			
			mOriginalBitmap.recycle();
			mOriginalBitmap = null;
		}
		
		if(mReflectedBitmap!=null && !mReflectedBitmap.isRecycled()) {			
			mReflectedBitmap.recycle();
			mReflectedBitmap = null;
		}
		
		System.gc();
		
	}
}
