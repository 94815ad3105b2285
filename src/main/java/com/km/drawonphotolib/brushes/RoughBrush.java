/*
 * Strokes the path twice with a DiscretePathEffect: first at the paint's width, then half the size
 * wide with shorter segments and a larger wobble.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/**
 * A rough line: jagged along its whole length, drawn twice over.
 */
public class RoughBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		// The effect takes segment length, then deviation: size 12 gives 6-px segments off by up
		// to 4 px here, and 4-px segments off by up to 6 px below.
		paint.setPathEffect(new DiscretePathEffect(Math.max(2f, getSize() / 2f), Math.max(1f, getSize() / 3f)));
		canvas.drawPath(path, paint);
		paint.setStrokeWidth(Math.max(1f, getSize() / 2f));
		paint.setPathEffect(new DiscretePathEffect(Math.max(2f, getSize() / 3f), Math.max(1f, getSize() / 2f)));
		canvas.drawPath(path, paint);
	}
}
