package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A pen: a fine, even line, a third of the size wide.
 */
public class PenBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeWidth(Math.max(1f, getSize() / 3f));
		canvas.drawPath(path, paint);
	}
}
