package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A solid line: fully opaque, hard-edged (no anti-aliasing).
 */
public class SolidBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setAntiAlias(false);
		paint.setAlpha(255);
		canvas.drawPath(path, paint);
	}
}
