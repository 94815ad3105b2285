package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/**
 * A crayon: three waxy, uneven passes of the line, each a little see-through.
 */
public class CrayonBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setAlpha(getOpacity() / 2);
		paint.setStrokeCap(Paint.Cap.BUTT);
		for (int i = 0; i < 3; i++) {
			paint.setStrokeWidth(getSize() * (0.6f + 0.2f * i));
			paint.setPathEffect(new DiscretePathEffect(3f + i * 2f, Math.max(1f, getSize() / 4f)));
			canvas.drawPath(path, paint);
		}
	}
}
