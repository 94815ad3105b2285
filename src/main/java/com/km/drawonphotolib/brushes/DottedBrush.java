package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * A dotted line: round dots of the size, one size apart.
 */
public class DottedBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setPathEffect(new DashPathEffect(new float[] { 0.1f, getSize() * 2f }, 0));
		canvas.drawPath(path, paint);
	}
}
