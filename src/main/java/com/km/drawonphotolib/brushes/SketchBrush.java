package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A sketch: a thin line, with faint strokes joining it to the nearby parts of itself.
 */
public class SketchBrush extends DrawingObject {

	public SketchBrush() {
	}

	public SketchBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		drawJoined(canvas, 80, 3f);
	}

	/**
	 * The line, then strokes of the given alpha (out of 255 of the opacity) to every earlier part
	 * of it within reach sizes.
	 */
	protected void drawJoined(Canvas canvas, int alpha, float reach) {
		Paint line = strokePaint();
		line.setStrokeWidth(Math.max(1f, getSize() / 8f));
		canvas.drawPath(path, line);
		line.setAlpha(getOpacity() * alpha / 255);
		float distance = Math.max(8f, getSize() * reach);
		for (int i = 0; i < points.size(); i++) {
			PointF a = points.get(i);
			for (int j = 0; j < i - 1; j++) {
				PointF b = points.get(j);
				if (Math.hypot(a.x - b.x, a.y - b.y) < distance) {
					canvas.drawLine(a.x, a.y, b.x, b.y, line);
				}
			}
		}
	}
}
