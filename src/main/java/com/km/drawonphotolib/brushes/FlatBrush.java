/*
 * Uses the raw touch points, not the smoothed path. For each point it fills the quadrilateral
 * swept by a slanted segment from the previous point to this one, then strokes that segment 1
 * pixel wide.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * A flat (calligraphy) nib held at 45 degrees: broad one way, thin the other.
 */
public class FlatBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		// n is half the size times cos 45°, so the segment from (x-n, y+n) to (x+n, y-n) is one
		// size long. For example, size 20 gives n of about 7.07.
		float n = getSize() / 2f * 0.7071f;
		Path nib = new Path();
		for (int i = 0; i < points.size(); i++) {
			// The first point pairs with itself, so its quadrilateral has no area and only its
			// line shows.
			PointF a = points.get(Math.max(0, i - 1));
			PointF b = points.get(i);
			nib.reset();
			nib.moveTo(a.x - n, a.y + n);
			nib.lineTo(a.x + n, a.y - n);
			nib.lineTo(b.x + n, b.y - n);
			nib.lineTo(b.x - n, b.y + n);
			nib.close();
			canvas.drawPath(nib, paint);
			canvas.drawLine(b.x - n, b.y + n, b.x + n, b.y - n, strokePaintThin());
		}
	}

	private Paint strokePaintThin() {
		Paint paint = strokePaint();
		paint.setStrokeWidth(1f);
		return paint;
	}
}
