package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Pixels: the stroke drawn as hard-edged blocks on a grid a third of the size wide.
 */
public class PixelBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		paint.setAntiAlias(false);
		float cell = Math.max(2f, getSize() / 3f);
		for (float[] place : along(cell / 2f)) {
			float x = (float) Math.floor(place[0] / cell) * cell;
			float y = (float) Math.floor(place[1] / cell) * cell;
			canvas.drawRect(x, y, x + cell, y + cell, paint);
		}
	}
}
