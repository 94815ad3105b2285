/*
 * Stamps filled squares with a side of the size (at least 2) along the stroke, each rotated about
 * its centre by the place's angle and spaced one and a half sides apart.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Filled squares of the size, turned with the stroke.
 */
public class SquareBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		float half = Math.max(1f, getSize() / 2f);
		for (float[] place : along(half * 3f)) {
			// The save and restore pair keeps each rotation from carrying into the next square or
			// into later drawing.
			canvas.save();
			canvas.rotate(place[2], place[0], place[1]);
			canvas.drawRect(place[0] - half, place[1] - half, place[0] + half, place[1] + half, paint);
			canvas.restore();
		}
	}
}
