package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A thick line: twice the size wide.
 */
public class ThickBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeWidth(getSize() * 2f);
		canvas.drawPath(path, paint);
	}
}
