package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * A dashed line: dashes twice the size long, gaps of the size.
 */
public class DashBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setPathEffect(new DashPathEffect(new float[] { getSize() * 2f, getSize() }, 0));
		canvas.drawPath(path, paint);
	}
}
