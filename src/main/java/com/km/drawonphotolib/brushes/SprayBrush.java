/*
 * Sprays twenty 1-px dots within a circle of the size around each place along the stroke, keeping
 * only those in view.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * A spray can: fine dots scattered at random within the size around the stroke.
 */
public class SprayBrush extends DrawingObject {

	public SprayBrush() {
	}

	public SprayBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		Random random = random();
		float radius = Math.max(2f, getSize());
		// The step is a third of the radius, so the discs of neighbouring places overlap heavily.
		for (float[] place : along(radius / 3f)) {
			for (int i = 0; i < 20; i++) {
				double angle = random.nextDouble() * Math.PI * 2;
				// Taking the square root of a uniform draw spreads the dots evenly over the disc's
				// area instead of crowding them at the centre.
				float r = (float) Math.sqrt(random.nextDouble()) * radius;
				float x = place[0] + (float) Math.cos(angle) * r;
				float y = place[1] + (float) Math.sin(angle) * r;
				if (inView(x, y)) {
					canvas.drawCircle(x, y, 1f, paint);
				}
			}
		}
	}
}
