package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * A line of long dashes: three times the size long, with square ends.
 */
public class DashedBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setPathEffect(new DashPathEffect(new float[] { getSize() * 3f, getSize() * 2f }, 0));
		canvas.drawPath(path, paint);
	}
}
