/*
 * Draws unfilled rings whose radius is the size (at least 2), spaced one radius apart along the
 * path, so neighbours overlap. Their line is a sixth of the size wide, and rings whose centres
 * fall outside the view are skipped.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Rings along the stroke, their radius the size.
 */
public class CircleBrush extends DrawingObject {

	public CircleBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeWidth(Math.max(1f, getSize() / 6f));
		float radius = Math.max(2f, getSize());
		for (float[] place : along(radius)) {
			if (inView(place[0], place[1])) {
				canvas.drawCircle(place[0], place[1], radius, paint);
			}
		}
	}
}
