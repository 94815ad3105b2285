package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * Mosaic tiles: squares on a fixed grid where the stroke passes, each a random shade of the colour.
 */
public class MosaicBrush extends DrawingObject {

	public MosaicBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		float cell = Math.max(4f, getSize());
		Random random = random();
		java.util.Set<Long> done = new java.util.HashSet<Long>();
		for (float[] place : along(cell / 2f)) {
			int col = (int) Math.floor(place[0] / cell);
			int row = (int) Math.floor(place[1] / cell);
			if (!inView(place[0], place[1]) || !done.add(((long) col << 32) ^ (row & 0xffffffffL))) {
				continue;
			}
			paint.setAlpha(getOpacity() * (150 + random.nextInt(106)) / 255);
			canvas.drawRect(col * cell + 1, row * cell + 1, (col + 1) * cell - 1, (row + 1) * cell - 1, paint);
		}
	}
}
