package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A line with a drop shadow below and to the right of it.
 */
public class ShadowBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setShadowLayer(Math.max(1f, getSize() / 2f), getSize() / 2f, getSize() / 2f, Color.argb(160, 0, 0, 0));
		canvas.drawPath(path, paint);
	}
}
