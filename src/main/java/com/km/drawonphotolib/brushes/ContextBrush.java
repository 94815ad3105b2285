/*
 * Stamps a bitmap along the path as squares tinted to the brush colour. The bitmap is decoded once
 * from the BrushPreset.ID_HEART resource. SRC_IN keeps the bitmap's alpha shape and replaces its
 * colours, while the paint's opacity still applies.
 */
package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.km.drawonphotolib.brushstyles.BrushPreset;

/**
 * The menu's heart icon (BrushPreset.ID_HEART) in the colour along the stroke, its size taken in
 * density-independent pixels of the screen.
 */
public class ContextBrush extends DrawingObject {

	private final Bitmap image;
	private final float density;

	public ContextBrush(Context context) {
		image = BitmapFactory.decodeResource(context.getResources(), BrushPreset.ID_HEART);
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		paint.setColorFilter(new PorterDuffColorFilter(getColor(), PorterDuff.Mode.SRC_IN));
		// The size is read as dp, so size 15 on a density-2 screen gives half 15 and a 30-pixel
		// square. The floor of 3 keeps tiny sizes at 6 pixels, and the spacing equals the side, so
		// stamps sit edge to edge.
		float half = Math.max(3f, getSize() * density / 2f);
		for (float[] place : along(half * 2f)) {
			canvas.drawBitmap(image, null, new RectF(place[0] - half, place[1] - half, place[0] + half, place[1] + half), paint);
		}
	}
}
