/*
 * Draws a diagonal hatch line through each place along the stroke, at half opacity and a sixth of
 * the size wide.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Shading: short parallel hatch strokes across the stroke.
 */
public class ShadeBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint hatch = strokePaint();
		hatch.setStrokeWidth(Math.max(1f, getSize() / 6f));
		hatch.setAlpha(getOpacity() / 2);
		float half = Math.max(2f, getSize());
		for (float[] place : along(Math.max(2f, getSize() / 3f))) {
			canvas.drawLine(place[0] - half, place[1] + half, place[0] + half, place[1] - half, hatch);
		}
	}
}
