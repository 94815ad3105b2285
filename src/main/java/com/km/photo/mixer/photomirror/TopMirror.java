/*
 * Draws a picture and a vertically flipped copy of it, each clipped to its own path and meeting at
 * a horizontal seam, and lets one-finger vertical drags slide the two in opposite directions. The
 * constructor builds the flipped bitmap, derives clip rectangles and hit regions from the two
 * paths, then places both destination rectangles around the seam. draw and the drag code share
 * those rectangles, and destroyMirror frees both bitmaps.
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

public class TopMirror {

	Path mPath2, mPath4;
	private Bitmap mOriginalBitmap;
	private Bitmap mReflectedBitmap;
	private Context mContext;
	private Rect rectClipOriginal, rectClipReflected;
	private Rect rectDestOriginal, rectDestReflecred;
	private int lastX, lastY;
	private int centerX, centerY;
	private int deltaX, deltaY;
	private Region regionTop,regionBottom;
	
	public TopMirror(Context context, Bitmap bitmapOriginal, Path pathOriginal, Path pathReflected) {
		mContext = context;
		mOriginalBitmap = bitmapOriginal;
		mPath2 = pathOriginal;
		mPath4 = pathReflected;

		createMirrorImages();
		initClipRects();
		initDestRect();
	}
	
	private void createMirrorImages() {	
		mReflectedBitmap = MirrorEffects.getVMirror(mContext.getResources(), mOriginalBitmap, ConstantPhotoMirror.EFFECT_TYPE_ORIGINAL);
	}

	private void initClipRects() {
		//initialising Path, Region for gesture input
		RectF boundsOriginal = new RectF();
		// Each path's bounds give a clip rectangle, rounded to ints, and a Region of the path's
		// area that handleDrag uses to accept only touches on either picture.
		mPath2.computeBounds(boundsOriginal, true);
		
	  //Convert RectF to Rect (needed for clipping)
	  rectClipOriginal = new Rect();
	  boundsOriginal.round(rectClipOriginal);
	  
	  regionTop = new Region();
	  regionTop.setPath(mPath2, new Region((int) boundsOriginal.left, (int) boundsOriginal.top, (int) boundsOriginal.right, (int) boundsOriginal.bottom));
		
	  RectF boundsReflected = new RectF();
	  mPath4.computeBounds(boundsReflected, true);
	  
	  rectClipReflected = new Rect();
	  boundsReflected.round(rectClipReflected); 
	  
	  regionBottom = new Region();
	  regionBottom.setPath(mPath4, new Region((int) boundsReflected.left, (int) boundsReflected.top, (int) boundsReflected.right, (int) boundsReflected.bottom));
	  
	}
	
	private void initDestRect() {		
		// The seam x is read from LeftMirror's static reflected clip rectangle, so that must be
		// set before this constructor runs; the seam y is the top of the second path's bounds.
		centerX = LeftMirror.rectClipReflected.left;
		centerY = rectClipReflected.top;
		// Both rectangles are centered on the seam x, one hanging below the seam and one sitting
		// above it. Example: bitmap 400x300 and seam (200, 500) give (0,500,400,800) below and
		// (0,200,400,500) above.
		rectDestOriginal = new Rect(centerX - mOriginalBitmap.getWidth()/2, centerY, centerX + mOriginalBitmap.getWidth()/2, centerY + mOriginalBitmap.getHeight());
		rectDestReflecred = new Rect(centerX - mReflectedBitmap.getWidth()/2, centerY - mReflectedBitmap.getHeight(), centerX + mReflectedBitmap.getWidth()/2, centerY);		
	}
	
	public void draw(Canvas c) {

		c.save();
		c.clipPath(mPath2);

		// The original goes into the rectangle above the seam, clipped by the first path; the
		// flipped copy goes below, clipped by the second. A null source draws the whole bitmap.
		c.drawBitmap(mOriginalBitmap, null, rectDestReflecred, null);
		
		c.restore();
		c.save();
		
		c.clipPath(mPath4);		

		c.drawBitmap(mReflectedBitmap, null, rectDestOriginal, null);
		
		c.restore();		
	}

	public void onTouch(MotionEvent event) {
		int pointerCount = event.getPointerCount(); 
		// Gestures with two or more fingers are ignored.
		if(pointerCount <= 1) {
			//handle drag
			handleDrag(event);
		}
	}
	
	private void handleDrag(MotionEvent event) {
		Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();
        
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				deltaX = (int) event.getX();
				deltaY = (int) event.getY();
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE: 
				// Moves only while the finger is inside either region; the last position still
				// updates outside, so re-entering does not jump.
				if(regionTop!=null && regionBottom!=null)		
				{
					if(regionTop.contains(point.x, point.y) || regionBottom.contains(point.x, point.y))
					{
						// Above the seam, moving up is positive; below it, moving down is
						// positive. Example: seam 500, last 300, now 280 gives 20.
						if(centerY >= event.getY()) deltaY = (int) ((int)lastY - event.getY());
						else  deltaY = (int) (event.getY() - (int)lastY);
						deltaX = (int) (event.getX() - lastX);
						updateForTopMirror();
					}
				}
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP: 
				break;
			default:	
				break;
		}		
	}

	private void updateForTopMirror() {
		// The move is undone unless the lower rectangle still spans the bottom edge of the first
		// path's bounds.
		rectDestOriginal.offset(0, deltaY);
		rectDestReflecred.offset(0, -deltaY);
		
		if(rectDestOriginal.top > rectClipOriginal.bottom || rectDestOriginal.bottom < rectClipOriginal.bottom) {
			rectDestOriginal.offset(0, -deltaY);
			rectDestReflecred.offset(0, deltaY);
		}
	}
	
	public void destroyMirror() {
		// The bitmap given to the constructor is recycled too, so the caller must not use it
		// afterwards.
		if(mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
			mOriginalBitmap.recycle();
			mOriginalBitmap = null;
		}
		
		if(mReflectedBitmap != null && !mReflectedBitmap.isRecycled()) {
			mReflectedBitmap.recycle();
			mReflectedBitmap = null;
		}
		
		System.gc();
	}
}
