package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/**
 * Chalk: a rough-edged line broken by small gaps, like chalk on a board.
 */
public class ChalkBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setPathEffect(new ComposePathEffect(new DashPathEffect(new float[] { 6f, 2f, 3f, 2f }, 0),
				new DiscretePathEffect(3f, Math.max(1f, getSize() / 5f))));
		canvas.drawPath(path, paint);
	}
}
