package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A hairline: one pixel wide whatever the size.
 */
public class ThinBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeWidth(1f);
		canvas.drawPath(path, paint);
	}
}
