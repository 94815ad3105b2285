package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/**
 * A scribble: the line broken into a zigzag as wide as the size.
 */
public class ScribbleBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeWidth(Math.max(1f, getSize() / 4f));
		paint.setPathEffect(new DiscretePathEffect(Math.max(2f, getSize() / 2f), getSize()));
		canvas.drawPath(path, paint);
	}
}
