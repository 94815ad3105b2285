/*
 * Draws one bitmap as four tiles that meet at the view centre, each tile clipped to its own
 * quadrant, and lets a one-finger drag slide the tiles in mirrored directions. The constructor
 * builds the three extra bitmaps, then the clip, source and destination rectangles; destinations
 * are computed from source sizes, so initSourceRect must run before initDestRect. handleTouch
 * feeds handleDrag, which turns finger motion into deltaX/deltaY and offsets the destination
 * rectangles through the update method for the current FourMirrorType. draw then paints all four
 * tiles from those rectangles. Changing the type after construction does not rebuild the
 * rectangles.
 */
package com.km.photo.mixer.photomirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

public class FourMirrorEditor  implements MirrorController {

	private Rect rectSourceOriginal;
	private Rect rectDestOriginal;
	private Rect rectSourceBottomLeft;
	private Rect rectDestBottomLeft;
	private Rect rectSourceRightBottom;
	private Rect rectDestRightBottom;
	private Rect rectSourceRightTop;
	private Rect rectDestRightTop;
	private Context mContext = null;
	private Bitmap bitmapOriginal = null;
	private Bitmap bitmapBottomLeft = null;
	private Bitmap bitmapRightBottom = null;
	private Bitmap bitmapRightTop = null;
	private int width;
	private int height;
	private int centerX;
	private int centerY;
	/**
	 * Per-move displacement, positive when the finger moves away from the centre on that axis.
	 */
	private int deltaX;
	private int deltaY;
	/**
	 * Touch position from the previous event, used to measure each move.
	 */
	private int lastX;
	private int lastY;

	/**
	 * Quadrant each tile is confined to when drawn; in the inverted type each name points to the
	 * diagonally opposite quadrant.
	 */
	private Rect clipRectTopLeft;
	private Rect clipRectTopRight;
	private Rect clipRectBottomLeft;
	private Rect clipRectBottomRight;
	private FourMirrorType mirror_TYPE = FourMirrorType.FOUR_MIRROR_DEFAULT;

	public enum FourMirrorType {
		FOUR_MIRROR_DEFAULT,
		FOUR_MIRROR_INVERTED
	}

	public FourMirrorEditor(Context context, Bitmap bitmap, int view_Width,
			int view_Height, FourMirrorType fourMirortype) {
		this.mContext = context;
		mirror_TYPE = fourMirortype;
		this.bitmapOriginal = bitmap;
		width = view_Width;
		height = view_Height;
		centerX = width/2;
		centerY = height/2;
		createMirrorImages();
		initClipRects();
		initSourceRect();
		initDestRect();
	}

	public FourMirrorType getMirror_TYPE() {
		return mirror_TYPE;
	}

	public void setMirror_TYPE(FourMirrorType mirror_TYPE) {
		this.mirror_TYPE = mirror_TYPE;
	}

	private void initClipRects() {
		switch (mirror_TYPE) {
		case FOUR_MIRROR_DEFAULT:
			// height / 2 equals centerY, so the four rectangles tile the view around the centre
			// point without overlap.
			clipRectTopLeft = new Rect(0, 0, centerX, height / 2);
			clipRectTopRight = new Rect(centerX, 0, width, height / 2);
			clipRectBottomLeft = new Rect(0, centerY, centerX, height);
			clipRectBottomRight = new Rect(centerX, centerY, width, height);
			break;
		case FOUR_MIRROR_INVERTED:
			// Tiles swap to the opposite quadrant, so the original appears bottom-right and the
			// bottom-left tile appears top-right.
			clipRectTopLeft = new Rect(centerX, centerY, width, height);
			clipRectTopRight = new Rect(0, centerY, centerX, height);
			clipRectBottomLeft = new Rect(centerX, 0, width, height / 2);
			clipRectBottomRight = new Rect(0, 0, centerX, height / 2);
			break;
		default:
			break;
		}
	}

	/**
	 * The corner bitmap is produced from bitmapBottomLeft rather than from the original, so both
	 * MirrorEffects calls are applied in turn; these three bitmaps are owned here and freed by
	 * recycle.
	 */
	private void createMirrorImages() {
		bitmapRightTop = MirrorEffects.getHMirror(mContext.getResources(),
				bitmapOriginal, -1, null);
		bitmapBottomLeft = MirrorEffects.getVMirror(mContext.getResources(),
				bitmapOriginal, -1, null);
		bitmapRightBottom = MirrorEffects.getHMirror(mContext.getResources(),
				bitmapBottomLeft, -1, null);
	}

	/**
	 * Each rectangle keeps its source size and has one corner on the centre point, and the corner
	 * tile takes the original's size. With a 720x1000 view and a 300x400 bitmap, the centre is
	 * (360, 500), the default original lands at (60, 100, 360, 500) and the top-right tile at
	 * (360, 100, 660, 500).
	 */
	private void initDestRect() {
		switch (mirror_TYPE) {
		case FOUR_MIRROR_DEFAULT:
			rectDestOriginal = new Rect(centerX - rectSourceOriginal.width(),
					centerY - rectSourceOriginal.height(), centerX, centerY);
			rectDestRightTop = new Rect(centerX, centerY
					- rectSourceRightTop.height(), centerX
					+ rectSourceRightTop.width(), centerY);
			rectDestBottomLeft = new Rect(centerX - rectSourceBottomLeft.width(),
					centerY, centerX, centerY + rectSourceBottomLeft.height());
			rectDestRightBottom = new Rect(centerX, centerY, centerX
					+ rectSourceOriginal.width(), centerY
					+ rectSourceOriginal.height());

			break;
		case FOUR_MIRROR_INVERTED:

			// Inverted places the original below and right of the centre, matching its clip
			// rectangle from initClipRects.
			rectDestOriginal = new Rect(centerX, centerY, centerX
					+ rectSourceOriginal.width(), centerY
					+ rectSourceOriginal.height());

			rectDestRightTop = new Rect(centerX - rectSourceBottomLeft.width(),
					centerY, centerX, centerY + rectSourceBottomLeft.height());

			rectDestBottomLeft = new Rect(centerX, centerY
					- rectSourceRightTop.height(), centerX
					+ rectSourceRightTop.width(), centerY);

			rectDestRightBottom = new Rect(centerX - rectSourceOriginal.width(),
					centerY - rectSourceOriginal.height(), centerX, centerY);

		default:
			break;
		}
	}

	/**
	 * Full-bitmap source rectangles, so each tile is drawn whole; destinations keep these sizes
	 * because they are only ever offset.
	 */
	private void initSourceRect() {
		rectSourceOriginal = new Rect(0, 0, bitmapOriginal.getWidth(),
				bitmapOriginal.getHeight());
		rectSourceBottomLeft = new Rect(0, 0, bitmapBottomLeft.getWidth(),
				bitmapBottomLeft.getHeight());
		rectSourceRightBottom = new Rect(0, 0, bitmapRightBottom.getWidth(),
				bitmapRightBottom.getHeight());
		rectSourceRightTop = new Rect(0, 0, bitmapRightTop.getWidth(),
				bitmapRightTop.getHeight());
	}

	public void handleTouch(MotionEvent event) {
		// Multi-touch events are ignored; only one-finger drags move the tiles.
		if (event.getPointerCount() <= 1) {
			handleDrag(event);
		}
	}

	private void handleDrag(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start point so the first move measures from here.
			deltaX = (int) event.getX();
			deltaY = (int) event.getY();
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The sign is taken relative to the centre. With centre x 360, a move from 200 to 190
			// and a move from 500 to 510 both give deltaX = 10, so outward drags are positive and
			// inward drags negative on either side.
			if (centerX >= event.getX()) {
				deltaX = (int) (lastX - event.getX());
			} else {
				deltaX = (int) (event.getX() - lastX);
			}
			if (centerY >= event.getY()) {
				deltaY = (int) (lastY - event.getY());
			} else {
				deltaY = (int) (event.getY() - lastY);
			}
			switch (mirror_TYPE) {
			case FOUR_MIRROR_DEFAULT:
				updateForDefault4DMirror();
				break;
			case FOUR_MIRROR_INVERTED:
				updateForInverted4DMirror();
			default:
				break;
			}
			// Stored after the update so the next move measures only the new step.
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the four tiles symmetrically: the original goes by (-deltaX, -deltaY) and each other
	 * tile mirrors that on its own axes, so outward motion spreads them and inward motion draws
	 * them together over the centre.
	 */
	private void updateForDefault4DMirror() {
		rectDestOriginal.offset(-deltaX, -deltaY);
		rectDestRightTop.offset(deltaX, -deltaY);
		rectDestBottomLeft.offset(-deltaX, deltaY);
		rectDestRightBottom.offset(deltaX, deltaY);

		// Each check asks whether a tile still spans a centre line (top <= centerY <= bottom) and,
		// if not, reverses that step for a pair of tiles. Example: the bottom-left tile starts
		// with top = centerY = 500; an outward deltaY of 10 makes its top 510, so the step is
		// undone, while an inward -10 leaves the tile spanning 500 and is kept.
		if (rectDestBottomLeft.bottom < clipRectBottomLeft.top ||
				rectDestBottomLeft.top > clipRectBottomLeft.top) {
			rectDestOriginal.offset(deltaX, deltaY);
			rectDestBottomLeft.offset(deltaX, -deltaY);
		}
		if (rectDestRightBottom.bottom < clipRectBottomRight.top ||  
  			    rectDestRightBottom.top > clipRectBottomRight.top) {
			rectDestRightTop.offset(-deltaX,deltaY);
			rectDestRightBottom.offset(-deltaX, -deltaY);
		}
		
		// Horizontal counterparts of the checks above, testing the right-hand tiles against
		// centerX.
		if (rectDestRightTop.left > clipRectTopRight.left||  
					rectDestRightTop.right < clipRectTopRight.left) {
			rectDestOriginal.offset(deltaX,deltaY);
			rectDestRightTop.offset(-deltaX, deltaY);
		}
		if (rectDestRightBottom.left > clipRectBottomRight.left||  
				rectDestRightBottom.right < clipRectBottomRight.left) {
			rectDestBottomLeft.offset(deltaX,-deltaY);
			rectDestRightBottom.offset(-deltaX, -deltaY);
		}
		

	}

	/**
	 * Same scheme with the signs flipped to match the inverted layout: the original, now below and
	 * right of the centre, moves by (deltaX, deltaY).
	 */
	private void updateForInverted4DMirror() {
		rectDestRightBottom.offset(-deltaX, -deltaY);
		rectDestBottomLeft.offset(deltaX, -deltaY);
		rectDestRightTop.offset(-deltaX, deltaY);
		rectDestOriginal.offset(deltaX, deltaY);

		// These checks test against clipRectTopLeft and clipRectTopRight, whose top edges (and,
		// for clipRectTopLeft, left edge) lie on the centre lines in this layout.
		if (rectDestRightBottom.bottom < clipRectTopLeft.top ||
				rectDestRightBottom.top > clipRectTopLeft.top) {
			rectDestRightBottom.offset(deltaX, deltaY);
			rectDestRightTop.offset(deltaX, -deltaY);
		}
		if (rectDestBottomLeft.bottom < clipRectTopRight.top ||  
  			    rectDestBottomLeft.top > clipRectTopRight.top) {
			rectDestBottomLeft.offset(-deltaX,deltaY);
			rectDestOriginal.offset(-deltaX, -deltaY);
		}
		
		if (rectDestRightBottom.left > clipRectTopLeft.left||  
					rectDestRightBottom.right < clipRectTopLeft.left) {
			rectDestRightTop.offset(deltaX,-deltaY);
			rectDestRightBottom.offset(deltaX, deltaY);
		}
		
		
		if (rectDestOriginal.left > clipRectTopLeft.left ||  
				rectDestOriginal.right < clipRectTopLeft.left) {
			rectDestOriginal.offset(-deltaX,-deltaY);
			rectDestBottomLeft.offset(-deltaX, deltaY);
		}

	}

	/**
	 * Each tile gets its own save, clip and restore, so parts pushed past the centre are hidden
	 * and one clip does not narrow the next. The clips are disjoint, so drawing order does not
	 * change the result.
	 */
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.clipRect(clipRectTopLeft);
		canvas.drawBitmap(bitmapOriginal, rectSourceOriginal, rectDestOriginal,
				null);
		canvas.restore();

		canvas.save();
		canvas.clipRect(clipRectTopRight);
		canvas.drawBitmap(bitmapRightTop, rectSourceRightTop, rectDestRightTop,
				null);
		canvas.restore();

		canvas.save();
		canvas.clipRect(clipRectBottomLeft);
		canvas.drawBitmap(bitmapBottomLeft, rectSourceBottomLeft,
				rectDestBottomLeft, null);
		canvas.restore();

		canvas.save();
		canvas.clipRect(clipRectBottomRight);
		canvas.drawBitmap(bitmapRightBottom, rectSourceRightBottom,
				rectDestRightBottom, null);
		canvas.restore();
	}

	public Bitmap getBitmapOriginal() {
		return bitmapOriginal;
	}

	/**
	 * Replaces only the reference; the mirrored bitmaps and rectangles still come from the earlier
	 * bitmap.
	 */
	public void setBitmapOriginal(Bitmap bitmapOriginal) {
		this.bitmapOriginal = bitmapOriginal;
	}

	/**
	 * Frees only the three derived bitmaps; the original passed to the constructor is left to its
	 * owner. The editor must not be drawn after this.
	 */
	@Override
	public void recycle() {
		if (bitmapBottomLeft != null) {
			bitmapBottomLeft.recycle();
		}
		if (bitmapRightBottom != null) {
			bitmapRightBottom.recycle();
		}
		if (bitmapRightTop != null) {
			bitmapRightTop.recycle();
		}

	}

	public void setMirrorBitmap(Bitmap mirrorBmp, FourMirrorType fourMirortype) {
		
	}

	@Override
	public void setBlendMode(BlendMode reflactionType) {
		
	}

	@Override
	public BlendMode getBlendMode() {
		return null;
	}

	@Override
	public int getColor() {
		return 0;
	}

	@Override
	public void setColor(int photoEffect) {
		
	}
}
