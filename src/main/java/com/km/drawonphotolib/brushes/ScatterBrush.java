/*
 * Throws three round spots around each place along the stroke, and draws only those that land in
 * view.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * Scattered spots: round spots of random sizes thrown around the stroke.
 */
public class ScatterBrush extends DrawingObject {

	public ScatterBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		Random random = random();
		// Reach is twice the size, at least 4: size 6 scatters spots within 12 px each way at step
		// 6, with radii from 1 to 3.
		float reach = Math.max(4f, getSize() * 2f);
		for (float[] place : along(reach / 2f)) {
			for (int i = 0; i < 3; i++) {
				float x = place[0] + (random.nextFloat() * 2f - 1f) * reach;
				float y = place[1] + (random.nextFloat() * 2f - 1f) * reach;
				if (inView(x, y)) {
					canvas.drawCircle(x, y, 1f + random.nextFloat() * getSize() / 3f, paint);
				}
			}
		}
	}
}
