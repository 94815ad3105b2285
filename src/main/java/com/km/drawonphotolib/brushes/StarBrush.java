/*
 * Fills a five-pointed star around each place along the stroke, at a step of two and a half outer
 * radii.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Five-pointed stars of the size along the stroke.
 */
public class StarBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		float outer = Math.max(3f, getSize());
		Path star = new Path();
		for (float[] place : along(outer * 2.5f)) {
			star.reset();
			// Ten corners alternate between the outer radius and 0.4 of it, 36° apart, starting at
			// -90° so the first point faces up: size 10 gives tips 10 px and notches 4 px from the
			// centre.
			for (int k = 0; k < 10; k++) {
				float r = k % 2 == 0 ? outer : outer * 0.4f;
				double a = Math.PI * k / 5 - Math.PI / 2;
				float x = place[0] + (float) Math.cos(a) * r;
				float y = place[1] + (float) Math.sin(a) * r;
				if (k == 0) {
					star.moveTo(x, y);
				} else {
					star.lineTo(x, y);
				}
			}
			star.close();
			canvas.drawPath(star, paint);
		}
	}
}
