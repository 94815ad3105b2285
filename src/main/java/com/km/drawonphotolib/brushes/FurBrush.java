package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Fur: hairs growing out of the stroke, away from the nearby parts of it.
 */
public class FurBrush extends DrawingObject {

	public FurBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint hair = strokePaint();
		hair.setStrokeWidth(1f);
		hair.setAlpha(getOpacity() / 2);
		canvas.drawPath(path, hair);
		float reach = Math.max(8f, getSize() * 3f);
		for (int i = 0; i < points.size(); i++) {
			PointF a = points.get(i);
			for (int j = 0; j < i - 1; j++) {
				PointF b = points.get(j);
				float dx = a.x - b.x;
				float dy = a.y - b.y;
				if (Math.hypot(dx, dy) < reach) {
					float x = a.x + dx * 0.5f;
					float y = a.y + dy * 0.5f;
					if (inView(x, y)) {
						canvas.drawLine(a.x, a.y, x, y, hair);
					}
				}
			}
		}
	}
}
