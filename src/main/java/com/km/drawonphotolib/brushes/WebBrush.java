package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A web: a thin line with fainter threads to every part of itself within eight sizes.
 */
public class WebBrush extends DrawingObject {

	public WebBrush() {
	}

	public WebBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint line = strokePaint();
		line.setStrokeWidth(Math.max(1f, getSize() / 8f));
		canvas.drawPath(path, line);
		line.setAlpha(getOpacity() * 40 / 255);
		float reach = Math.max(8f, getSize() * 8f);
		for (int i = 0; i < points.size(); i++) {
			PointF a = points.get(i);
			for (int j = 0; j < i - 1; j++) {
				PointF b = points.get(j);
				if (Math.hypot(a.x - b.x, a.y - b.y) < reach) {
					canvas.drawLine(a.x, a.y, b.x, b.y, line);
				}
			}
		}
	}
}
