/*
 * Outlines a regular polygon around each place along the stroke, with its first corner in the
 * direction of the place's angle in degrees, so the shapes turn with the stroke.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Outlined polygons along the stroke: 3 + shape sides (a triangle by default), turned with it.
 */
public class ShapeBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeWidth(Math.max(1f, getSize() / 6f));
		// A negative shape counts as 0, so there are at least three sides; shape 1 gives squares.
		int sides = 3 + Math.max(0, getShape());
		// The radius is the size, at least 3, and the step is the diameter, so neighbouring
		// outlines on a straight stroke at most touch.
		float r = Math.max(3f, getSize());
		Path shape = new Path();
		for (float[] place : along(r * 2f)) {
			shape.reset();
			for (int k = 0; k < sides; k++) {
				double a = Math.toRadians(place[2]) + Math.PI * 2 * k / sides;
				float x = place[0] + (float) Math.cos(a) * r;
				float y = place[1] + (float) Math.sin(a) * r;
				if (k == 0) {
					shape.moveTo(x, y);
				} else {
					shape.lineTo(x, y);
				}
			}
			shape.close();
			canvas.drawPath(shape, paint);
		}
	}
}
