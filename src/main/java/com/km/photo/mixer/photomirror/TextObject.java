/*
 * Keeps one draggable text label: its string, Paint, font, color and a box in screen pixels used
 * both for hit tests and as the drawing anchor. load places the label from a crop rectangle, and
 * setPos(TouchInfo) moves, scales and rotates it from gesture input. Both refuse a box lying
 * wholly within SCREEN_MARGIN of a screen edge or beyond it. After a move the paint's text size
 * follows the scale and maxX follows the measured string width. draw then rotates the string by
 * angle around the box center and writes it with its baseline at maxY.
 */
package com.km.photo.mixer.photomirror;

import com.km.photo.mixer.ImageItem;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.photo.mixer.textart.FontManager;

public class TextObject {
    /**
     * Width in pixels of the band along each screen edge: a box lying wholly inside this band or
     * past it is refused by setPos, or pulled back by load.
     */
    private static final float SCREEN_MARGIN = 100;
	private Paint paint = new Paint();
	public String text;
	/**
	 * True until the first load, so the first placement uses the crop center without the
	 * off-screen pull-back.
	 */
	private boolean firstLoad;
	/**
	 * Crop size from the last load, truncated to int; both setPos overloads use half of it as the
	 * box half-extent.
	 */
	private int width, height;
	private float fontSize = 30;
	private int alpha=150;
	private String font = null;
	public int color;
    /**
     * Hit box: minX and minY come from setPos, maxX is minX plus the measured text width, and maxY
     * is also the text baseline in draw.
     */
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private int displayWidth;
    private int displayHeight;
    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    /**
     * Rotation in radians; draw converts it to degrees.
     */
    private float angle;
    private boolean isText,sticker;
    private Context context;
    /**
     * Last TouchInfo given to setPos, kept even when that move is refused; null before any such
     * call.
     */
    ImageItem.TouchInfo posi;
	public TextObject(String text,String font,float fontsize,int color,String hex,Resources res,Context context) {
		super();
		
		setFont(font);
		this.color=color;
		setColor(color);
		this.text=text;
		
		setCurrentText(text);
		firstLoad = true;
		this.context=context;
		fontSize=fontsize;
		getMetrics(res);
	}
	
	/**
	 * Width is the longer side in landscape and the shorter in portrait, height the opposite,
	 * whichever way the metrics report them. Example: metrics 1080x1920 in landscape give 1920
	 * wide and 1080 high.
	 */
	private void getMetrics(Resources res) {
        // Get size of screen/view
        DisplayMetrics metrics = res.getDisplayMetrics();
        displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 
            Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 
            Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Uses the crop edges as the hit box and the crop center as the anchor; scale resets to 1 and
     * rotation to 0.
     */
    public void load(RectF currentCropRect) {
        // Set position and scale based on the crop rectangle
        float x = currentCropRect.centerX();
        float y = currentCropRect.centerY();
        width=(int) currentCropRect.width();
        height=(int) currentCropRect.height();
        // These locals shadow the fields, so every load resets the scale to 1.
        float scaleX = 1f;
        float scaleY = 1f;
        // Later loads look at the bounds left by the previous placement: if that box had drifted
        // off screen, the center is pulled to SCREEN_MARGIN from that edge.
        if (firstLoad) {
            firstLoad = false;
        } else {
            // If outside the screen boundaries then move into those boundaries again
            if (maxX < SCREEN_MARGIN)
                x = SCREEN_MARGIN;
            else if (minX > displayWidth-SCREEN_MARGIN)
                x = displayWidth-SCREEN_MARGIN;

            if (maxY < SCREEN_MARGIN)
                y = SCREEN_MARGIN;
            else if (minY > displayHeight  - SCREEN_MARGIN)
                y = displayHeight  - SCREEN_MARGIN;
        }
        // If setPos refuses, the label keeps its old center and bounds, but width and height above
        // are already updated.
        setPos(x, y, scaleX, scaleY, 0f, currentCropRect.left, currentCropRect.right, currentCropRect.top, currentCropRect.bottom);
    }

    /**
     * Clears only the string; bounds, paint and position stay as they were.
     */
    public void unload() {
        text = null;
       
    }
    
    /**
     * Bit 2 of MirrorView.mUIMode selects per-axis scales from the gesture; when it is clear, both
     * axes take the default scale. Returns false, leaving the label unchanged, when the new box
     * would leave the screen.
     */
    public boolean setPos(ImageItem.TouchInfo newImgPosAndScale) {
        posi = newImgPosAndScale;
    	return setPos(newImgPosAndScale.getX(), newImgPosAndScale.getY(),
        		((MirrorView.mUIMode & 2) != 0) ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getDefaultScale(),
        		((MirrorView.mUIMode & 2) != 0) ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getDefaultScale(),
        		newImgPosAndScale.getRotation());
    }
    
    public ImageItem.TouchInfo getPos(){
    	return posi;
    }
    
    private boolean setPos(float x, float y, float scaleX, float scaleY, float angle) {
        // width/2 is integer division, so odd sizes lose half a pixel before scaling: width 101
        // with scaleX 2 gives 100.
        float scaledImageCenterX = width/2*scaleX;
        float scaledImageCenterY = height/2*scaleY;

        float newX = x;
        float newY = y;
        float newMinX = newX - scaledImageCenterX;
        float newMinY = newY - scaledImageCenterY;
        float newMaxX = newX + scaledImageCenterX;
        float newMaxY = newY + scaledImageCenterY;
        if (newMinX > displayWidth - SCREEN_MARGIN 
         || newMaxX < SCREEN_MARGIN 
         || newMinY > displayHeight - SCREEN_MARGIN
         || newMaxY < SCREEN_MARGIN) {
            return false;
        }

        // Update image properties 
        this.centerX = newX;
        this.centerY = newY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
        this.minX = newMinX;
        this.minY = newMinY;
        // Text size follows scaleX, falls back to scaleY when scaleX is 0, and to 1 when both are
        // 0. Example: fontSize 30, scaleX 0, scaleY 1.5 gives 45.
        getPaint().setTextSize(fontSize*(scaleX == 0 ? scaleY==0 ? 1 : scaleY : scaleX));
        // The right edge comes from the rendered string width, not from the scaled crop width, so
        // hits match the visible text.
        maxX= minX+getPaint().measureText(text);
        maxY = newMaxY;
        return true;
    }
    
	 /**
	  * The given edges become the box; only an all-zero rectangle falls back to a box centered on
	  * (x, y) built from width and height.
	  */
	 private boolean setPos(float x, float y, float scaleX, float scaleY, float angle, float newMinX, float newMaxX, float newMinY, float newMaxY) {
	        float scaledImageCenterX = width/2*scaleX;
	        float scaledImageCenterY = height/2*scaleY;

	        if (newMinX == 0 && newMaxX == 0 && newMinY == 0 && newMaxY == 0) {
	            float newX = x;
	            float newY = y;
	            newMinX = newX - scaledImageCenterX;
	            newMinY = newY - scaledImageCenterY;
	            newMaxX = newX + scaledImageCenterX;
	            newMaxY = newY + scaledImageCenterY;
	        }

	        // Example: screen 1080 wide with a margin of 100, a box with minX 990 is refused and
	        // one with minX 970 is kept.
	        if (newMinX > displayWidth - SCREEN_MARGIN 
	         || newMaxX < SCREEN_MARGIN 
	         || newMinY > displayHeight - SCREEN_MARGIN
	         || newMaxY < SCREEN_MARGIN) {
	            return false;
	        }

	        // Update image properties 
	        centerX = x;
	        centerY = y;
	        this.scaleX = scaleX;
	        this.scaleY = scaleY;
	        this.angle = angle;
	        this.minX = newMinX;
	        this.minY = newMinY;
	        getPaint().setTextSize(fontSize*(scaleX == 0 ? scaleY==0 ? 1 : scaleY : scaleX));
	        maxX= minX+getPaint().measureText(text);
	        maxY = newMaxY;
	     
	        // The typeface is applied only here, not in the gesture path or draw, so a setFont
	        // call shows after the next load.
	        getPaint().setColor(color);
	        getPaint().setTypeface(FontManager.getTypeFace(context,getFont()));
	        return true;
	    }
    

    /**
     * Axis-aligned test on the stored box with edges counted as inside; angle is ignored, so a
     * rotated label is tested as if unrotated.
     */
    public boolean containsPoint(float x, float y) {
        return (x >= minX && x <= maxX && y >= minY && y<= maxY);
    }
    
    
    /**
     * save and restore keep the clip and rotation away from later drawing on the canvas.
     */
    public void draw(Canvas canvas, Rect clipRect) {
        canvas.save();
        float tx=(maxX+minX)/2;
        float ty= (maxY+minY)/2;
        getPaint().setColor(color);
        canvas.clipRect(clipRect);
        // Refreshes the right edge from the current paint, so a text change since the last setPos
        // reaches hit tests after this draw.
        maxX= minX+getPaint().measureText(text);
        // Rotate around the text center
        canvas.translate(tx, ty);
        // angle is in radians and canvas.rotate takes degrees, so pi/2 becomes 90.
        canvas.rotate(180 * angle / (float)Math.PI);
        canvas.translate(-tx, -ty);
       
        // minX is the left of the text and maxY its baseline, so descenders fall below the hit
        // box.
        canvas.drawText(text, minX, maxY, getPaint());
        canvas.restore();
    }
    
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public float getMinX() {
		return minX;
	}


	public float getMaxX() {
		return maxX;
	}


	public float getMinY() {
		return minY;
	}


	public float getMaxY() {
		return maxY;
	}



	public int getAlpha() {
		return alpha;
	}



	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}



	public Paint getPaint() {
		return paint;
	}



	public void setPaint(Paint paint) {
		this.paint = paint;
	}



	public boolean isText() {
		return isText;
	}



	public void setText(boolean isText) {
		this.isText = isText;
	}



	public String getFont() {
		return font;
	}



	public void setFont(String font) {
		this.font = font;
	}



	public float getFontSize() {
		return fontSize;
	}



	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}



	public int getColor() {
		return color;
	}



	public void setColor(int color) {
		this.color = color;
	}



	public String getCurrentText() {
		return text;
	}



	public void setCurrentText(String currentText) {
		this.text = currentText;
	}



	public boolean isSticker() {
		return sticker;
	}



	public void setSticker(boolean sticker) {
		this.sticker = sticker;
	}

}
