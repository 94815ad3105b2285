package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The basic line: no smoothing of the ends, butt caps and mitre joins.
 */
public class BasicBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setStrokeJoin(Paint.Join.MITER);
		canvas.drawPath(path, paint);
	}
}
