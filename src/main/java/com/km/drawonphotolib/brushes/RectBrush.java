/*
 * Outlines a square around each place along the stroke that lies in view, with a border a sixth of
 * the size wide.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Outlined squares of twice the size along the stroke.
 */
public class RectBrush extends DrawingObject {

	public RectBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeWidth(Math.max(1f, getSize() / 6f));
		// The half side and the step are both the size, at least 2, so squares overlap by half:
		// size 10 gives 20-px squares at step 10.
		float half = Math.max(2f, getSize());
		for (float[] place : along(half)) {
			if (inView(place[0], place[1])) {
				canvas.drawRect(place[0] - half, place[1] - half, place[0] + half, place[1] + half, paint);
			}
		}
	}
}
