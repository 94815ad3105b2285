/*
 * Draws 1-pixel hairs from places every 2 pixels along the path, at two thirds of the opacity.
 * Each hair has a random angle and a length from 30% to 100% of the reach, and hairs ending
 * outside the view are skipped.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * Fur: fine hairs growing out of the stroke in every direction, of random lengths.
 */
public class FurBrush extends DrawingObject {

	public FurBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint hair = strokePaint();
		hair.setStrokeWidth(1f);
		hair.setAlpha(getOpacity() * 2 / 3);
		// random() restarts from the stroke's seed, so every redraw grows the same hairs.
		Random random = random();
		// The reach is 1.5 sizes, at least 4, so size 10 gives hairs 4.5 to 15 pixels long.
		float reach = Math.max(4f, getSize() * 1.5f);
		for (float[] place : along(2f)) {
			double angle = random.nextDouble() * Math.PI * 2;
			float length = reach * (0.3f + 0.7f * random.nextFloat());
			float x = place[0] + (float) Math.cos(angle) * length;
			float y = place[1] + (float) Math.sin(angle) * length;
			if (inView(x, y)) {
				canvas.drawLine(place[0], place[1], x, y, hair);
			}
		}
	}
}
