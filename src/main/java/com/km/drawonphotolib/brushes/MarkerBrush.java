package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A felt marker: a broad line with square ends, a little see-through.
 */
public class MarkerBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeJoin(Paint.Join.BEVEL);
		paint.setAlpha(getOpacity() * 3 / 4);
		canvas.drawPath(path, paint);
	}
}
