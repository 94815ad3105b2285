/*
 * View that draws one bitmap over the bg_main background, letterboxed. The bitmap is scaled to the
 * view width with its aspect ratio kept, or to the view height when that would be too tall, and
 * centered on the other axis. EffectsActivity sets the bitmap and reads it back.
 */
package com.km.photo.mixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class EffectsView extends View {
    private Bitmap bitmap;
    public RectF drawRect = new RectF();

    public EffectsView(Context context) {
        this(context, null);
        this.setBackgroundResource(R.drawable.bg_main);
    }

    public EffectsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.setBackgroundResource(R.drawable.bg_main);
    }

    public EffectsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundResource(R.drawable.bg_main);

    }

    /**
     * Always returns 0, and invalidates, so the view redraws with the new bitmap.
     */
    public int setBitmap(Bitmap bmp) {
        bitmap = bmp;
        invalidate();
        return 0;
    }

    public Bitmap getBitmap() {
        return bitmap; 
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
           
			// Fit the bitmap to the view width, or to its height if that is too tall.
			float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f;
			float newHeight = getWidth() * 1.0f / ratio;
			float newWidth = getWidth();
			
			// Example: a 200x100 bitmap in a 400x400 view gives ratio 2 and newHeight 200, so it
			// spans the full width with its top at 100.
			drawRect.top = (getHeight() - newHeight) / 2;
			drawRect.bottom = (getHeight() - newHeight) / 2;
			drawRect.left = 0;
			// Example: a 100x200 bitmap in the same view first gives newHeight 800, which is over
			// 400, so it is drawn 200 wide and 400 tall with left 100.
			if (newHeight > getHeight() * 1.0f) {
				newHeight = (float) getHeight();
				newWidth = getHeight() * 1.0f * ratio;
				drawRect.left = (getWidth() - newWidth) / 2;
				drawRect.right = (getWidth() - newWidth) / 2;
				drawRect.top = 0;
				drawRect.bottom = 0;
				Log.e("View", getHeight() + " height : newHeight" + newHeight);
			}

			// Only the left and top of drawRect are used. The far edges come from adding newWidth
			// and newHeight to them.
			Rect src = new Rect((int) (drawRect.left), (int) (drawRect.top),
					(int) (newWidth + drawRect.left),
					(int) (newHeight + drawRect.top));
			
			// A null source rectangle draws the whole bitmap, scaled into src.
			canvas.drawBitmap(bitmap, null, src, null);
    	
        } 
    }

    
}
