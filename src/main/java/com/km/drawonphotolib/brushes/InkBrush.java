package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * An ink pen: the line is thick where the hand moves slowly and thin where it moves fast.
 */
public class InkBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		if (points.size() == 1) {
			PointF p = points.get(0);
			canvas.drawPoint(p.x, p.y, paint);
		}
		for (int i = 1; i < points.size(); i++) {
			PointF a = points.get(i - 1);
			PointF b = points.get(i);
			float step = (float) Math.hypot(b.x - a.x, b.y - a.y);
			paint.setStrokeWidth(Math.max(1f, getSize() * 4f / (4f + step / 4f)));
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
