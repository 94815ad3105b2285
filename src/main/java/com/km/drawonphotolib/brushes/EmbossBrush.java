package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;

/**
 * An embossed line: lit from the top left, so it looks raised.
 */
public class EmbossBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setMaskFilter(new EmbossMaskFilter(new float[] { -1f, -1f, 1f }, 0.4f, 6f, Math.max(1f, getSize() / 3f)));
		canvas.drawPath(path, paint);
	}
}
