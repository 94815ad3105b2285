/*
 * Splits the view at its center along one axis and draws the original bitmap on one half and a
 * flipped copy from MirrorEffects on the other, each clipped to its half and butted against the
 * seam. The constructor fixes the layout for the chosen direction. One-finger drags then slide the
 * two pictures in opposite directions along that axis, undoing any move after which the original
 * no longer spans the seam. recycle frees only a copy created here.
 */
package com.km.photo.mixer.photomirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.km.photo.mixer.photomirror.MirrorView2.MirrorDirection;

public class TwoMirrorHandler implements MirrorController {

	private Context mContext;
	private Bitmap bitmapOriginal;
	private Bitmap bitmapReflected;
	private MirrorDirection mirrorType = MirrorDirection.LEFT_MIRROR;
	private BlendMode reflactionType = BlendMode.NORMAL;
	private Rect clipRectOriginal, clipRectReflected;
	private Rect rectSourceOriginal, rectSourceReflected;
	private Rect rectDestOriginal, rectDestReflecred;
	private int width,height;
	private int lastX, lastY;
	private int centerX, centerY;
	private int deltaX, deltaY;
	/**
	 * Photo effect id handed to MirrorEffects; getColor and setColor read and write it.
	 */
	private int mirrorPhotoEffect = -1;
	/**
	 * True while bitmapReflected was made by createMirrorImages; setMirrorBitmap clears it so
	 * recycle leaves a caller's bitmap alone.
	 */
	private boolean reflectedOwned;
	public TwoMirrorHandler(Context context, Bitmap originalImage, int width, int height,
			MirrorDirection mirrorType,int photoEffect, BlendMode refType) {
		super();
		reflactionType = refType;
		mirrorPhotoEffect = photoEffect;
		mContext = context;
		this.mirrorType = mirrorType;
		this.bitmapOriginal = originalImage;
		this.width = width;
		this.height = height;
		centerX = width/2;
		centerY = height/2;
		
		// Order matters: the source and destination rectangles read the copy's size, so the copy
		// must exist first.
		createMirrorImages();
		reflectedOwned = true;
		initClipRects();
		initSourceRect();
		initDestRect();
	}
	
	/**
	 * Each picture touches the seam at the view center and is centered on the other axis. Example
	 * for LEFT_MIRROR with view 1000x800 and bitmap 600x400: original (500,200,1100,600), copy
	 * (-100,200,500,600).
	 */
	private void initDestRect() {
		switch (mirrorType) {
		case LEFT_MIRROR:		 
			rectDestOriginal = new Rect(centerX, centerY-bitmapOriginal.getHeight()/2,centerX + bitmapOriginal.getWidth(), centerY + bitmapOriginal.getHeight()/2);
			rectDestReflecred = new Rect(centerX - bitmapReflected.getWidth(),centerY-bitmapReflected.getHeight()/2, centerX, centerY+bitmapReflected.getHeight()/2);
			break;
		// RIGHT_MIRROR swaps sides: original left of the seam, copy to the right.
		case RIGHT_MIRROR:
			rectDestOriginal = new Rect(centerX - bitmapOriginal.getWidth(),centerY-bitmapOriginal.getHeight()/2,centerX, centerY + bitmapOriginal.getHeight()/2);
			rectDestReflecred = new Rect(centerX, centerY-bitmapReflected.getHeight()/2,centerX + bitmapReflected.getWidth(), centerY+bitmapReflected.getHeight()/2);			
			break;
		// TOP_MIRROR puts the original below the seam and the copy above; BOTTOM_MIRROR reverses
		// that.
		case TOP_MIRROR:
			rectDestOriginal = new Rect(centerX - bitmapOriginal.getWidth()/2, centerY,centerX + bitmapOriginal.getWidth()/2, centerY + bitmapOriginal.getHeight());
			rectDestReflecred = new Rect(centerX - bitmapReflected.getWidth()/2, centerY - bitmapReflected.getHeight(),centerX + bitmapReflected.getWidth()/2, centerY);
			break;
		case BOTTOM_MIRROR:
			rectDestOriginal = new Rect(centerX - bitmapOriginal.getWidth()/2, centerY - bitmapOriginal.getHeight(),centerX + bitmapOriginal.getWidth()/2, centerY);
			rectDestReflecred = new Rect(centerX - bitmapReflected.getWidth()/2, centerY,centerX + bitmapReflected.getWidth()/2, centerY + bitmapReflected.getHeight());
			break;
		default:
			break;
		}		
	}

	/**
	 * Sources cover each whole bitmap as sized now, so with same-size destinations draw copies
	 * pixels one to one.
	 */
	private void initSourceRect() {
		rectSourceOriginal = new Rect(0, 0, bitmapOriginal.getWidth(), bitmapOriginal.getHeight());
		rectSourceReflected = new Rect(0, 0, bitmapReflected.getWidth(), bitmapReflected.getHeight());
	}

	/**
	 * Each picture gets the half on its side of the seam; draw clips to these, hiding any part
	 * pushed across.
	 */
	private void initClipRects()
	{
		switch (mirrorType) {
		case LEFT_MIRROR:
			clipRectOriginal = new Rect(centerX, 0, width, height);		
			clipRectReflected = new Rect(0, 0, centerX, height);
			break;
		case RIGHT_MIRROR:
			clipRectReflected = new Rect(centerX, 0, width, height);
			clipRectOriginal = new Rect(0, 0, centerX, height);			
			break;
		case TOP_MIRROR:
			clipRectOriginal = new Rect(0, centerY, width, height);
			clipRectReflected = new Rect(0, 0, width, centerY);
			break;
		case BOTTOM_MIRROR:
			clipRectReflected = new Rect(0, centerY, width, height);
			clipRectOriginal = new Rect(0, 0, width, centerY);
			break;
		}
	}
	
	private void createMirrorImages() {		
		// Left and right layouts use a horizontal flip, top and bottom a vertical one, each with
		// the current effect and blend mode.
		switch (mirrorType) {
			case LEFT_MIRROR:
				bitmapReflected = 
						MirrorEffects.getHMirror(mContext.getResources(), 
								bitmapOriginal, 
								mirrorPhotoEffect,reflactionType);
				break;
			case RIGHT_MIRROR:
				bitmapReflected = MirrorEffects.getHMirror(mContext.getResources(), bitmapOriginal, mirrorPhotoEffect,reflactionType);
				break;
			case TOP_MIRROR:
				bitmapReflected = MirrorEffects.getVMirror(mContext.getResources(), bitmapOriginal, mirrorPhotoEffect,reflactionType);
				break;
			case BOTTOM_MIRROR:
				bitmapReflected = MirrorEffects.getVMirror(mContext.getResources(), bitmapOriginal, mirrorPhotoEffect,reflactionType);
				break;
		}
	}
	
	@Override
	public void handleTouch(MotionEvent event) {
		int pointerCount = event.getPointerCount(); 
		if(pointerCount <= 1) {
			//handle drag
			handleDrag(event);
		}
	}

	private void handleDrag(MotionEvent event) {

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			deltaX = (int) event.getX();
			deltaY = (int) event.getY();
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if(mirrorType==MirrorDirection.LEFT_MIRROR ||  mirrorType ==MirrorDirection.RIGHT_MIRROR)
			{
				// Left of the seam, moving left is positive; right of it, moving right is
				// positive. Example: seam 500, last 400, now 380 gives 20.
				if(centerX >= event.getX())
				{
					deltaX = (int) ((int)lastX - event.getX());			
				}
				else  deltaX = (int) (event.getX() - (int)lastX);
			}
			else 			
			deltaX = (int) (event.getX() - lastX);
			if(mirrorType==MirrorDirection.TOP_MIRROR ||  mirrorType ==MirrorDirection.BOTTOM_MIRROR)
			{
				// Same rule on the vertical axis; the other axis gets a plain difference, which
				// the update methods ignore.
				if(centerY >= event.getY())
				{
					deltaY =  (int) ((int)lastY - event.getY());			
				}
				else  deltaY =  (int) (event.getY() - (int)lastY);
			}
			else deltaY =  (int) (event.getY() - lastY);

			switch (mirrorType) {
			case LEFT_MIRROR:
				updateForLeftMirror();
				break;
			case RIGHT_MIRROR:
				updateForRightMirror();
				break;
			case TOP_MIRROR:
				updateForTopMirror();
				break;
			case BOTTOM_MIRROR:
				updateForBottomMirror();
				break;
			default:
				break;
			}			
			// The last position updates on every move, even when that move was undone.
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
		// Undone unless the original still spans the seam at the clip top.
		rectDestOriginal.offset(0, deltaY);
		rectDestReflecred.offset(0, -deltaY);
		
		if(rectDestOriginal.bottom < clipRectOriginal.top || rectDestOriginal.top > clipRectOriginal.top) {
			rectDestOriginal.offset(0, -deltaY);
			rectDestReflecred.offset(0, deltaY);
		}
	}

	private void updateForBottomMirror() {
		// The top case with directions reversed; the original must still span the seam at the clip
		// bottom.
		rectDestOriginal.offset(0, -deltaY);
		rectDestReflecred.offset(0, deltaY);
		
		if(rectDestOriginal.top > clipRectOriginal.bottom || rectDestOriginal.bottom < clipRectOriginal.bottom) {
			rectDestOriginal.offset(0, deltaY);
			rectDestReflecred.offset(0, -deltaY);
		}
	}

	private void updateForLeftMirror() {
		// Example: seam 500, original left at 500. deltaX 10 puts left at 510, past the seam, so
		// it is undone; deltaX -10 leaves left at 490 and moves the copy's right edge to 510.
		rectDestOriginal.offset(deltaX, 0);
		rectDestReflecred.offset(-deltaX, 0);
		
		if(rectDestOriginal.left > clipRectOriginal.left || rectDestOriginal.right < clipRectOriginal.left) {
			rectDestOriginal.offset(-deltaX, 0);
			rectDestReflecred.offset(deltaX, 0);
		}
	}

	private void updateForRightMirror() {
		// Undone unless the original still spans the seam at the clip right.
		rectDestOriginal.offset(-deltaX, 0);
		rectDestReflecred.offset(deltaX, 0);
		
		if(rectDestOriginal.right < clipRectOriginal.right || rectDestOriginal.left > clipRectOriginal.right) {
			rectDestOriginal.offset(deltaX, 0);
			rectDestReflecred.offset(-deltaX, 0);
		}
	}

	@Override
	public void draw(Canvas c) {
		// save and restore keep each clip from affecting the other draw or later drawing.
		c.save();
		c.clipRect(clipRectOriginal);
		c.drawBitmap(bitmapOriginal, rectSourceOriginal, rectDestOriginal, null);
		c.restore();

		c.save();
		c.clipRect(clipRectReflected);
		c.drawBitmap(bitmapReflected, rectSourceReflected, rectDestReflecred, null);
		c.restore();
	}

	public MirrorDirection getMirrorType() {
		return mirrorType;
	}

	/**
	 * Only the field changes; the rectangles keep the constructor's layout while handleDrag
	 * follows the new value.
	 */
	public void setMirrorType(MirrorDirection mirrorType) {
		this.mirrorType = mirrorType;
	}

	public Bitmap getBitmapOriginal() {
		return bitmapOriginal;
	}

	/**
	 * Only the reference changes; the flipped copy and the rectangles still come from the
	 * constructor's bitmap.
	 */
	public void setBitmapOriginal(Bitmap bitmapOriginal) {
		this.bitmapOriginal = bitmapOriginal;
	}



	/**
	 * Recycles the reflected bitmap created here; the caller keeps ownership of the original and
	 * of any bitmap it sets.
	 */
	@Override
	public void recycle() {
		// If the copy is the same object as the original, the caller's bitmap is not freed.
		if (reflectedOwned && bitmapReflected != null && bitmapReflected != bitmapOriginal
				&& !bitmapReflected.isRecycled()) {
			bitmapReflected.recycle();
		}
	}



	/**
	 * The given bitmap is drawn on the reflected half and marked as not owned so recycle skips it;
	 * the source rectangle keeps the old copy's size.
	 */
	public void setMirrorBitmap(Bitmap mirrorbitmap, MirrorDirection mirrorType) {
		
		bitmapReflected = mirrorbitmap;
		reflectedOwned = false;
		
	}

	@Override
	public void setBlendMode(BlendMode reflactionType) {
		this.reflactionType = reflactionType;
	}

	@Override
	public BlendMode getBlendMode() {
		return reflactionType;
	}

	@Override
	public int getColor() {
		return mirrorPhotoEffect;
	}

	@Override
	public void setColor(int mirrorPhotoEffect) {
		this.mirrorPhotoEffect = mirrorPhotoEffect;
	}
	
}
