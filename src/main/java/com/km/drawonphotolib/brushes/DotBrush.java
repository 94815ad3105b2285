/*
 * Stamps a circle with a diameter of the size every 1.5 sizes along the path. FILL makes the
 * stamped circles solid instead of outlined.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

/**
 * A row of round dots of the size along the stroke.
 */
public class DotBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStyle(Paint.Style.FILL);
		Path dot = new Path();
		// Size 10 gives dots of radius 5 every 15 pixels, leaving 5-pixel gaps.
		dot.addCircle(0, 0, Math.max(1f, getSize() / 2f), Path.Direction.CW);
		paint.setPathEffect(new PathDashPathEffect(dot, Math.max(2f, getSize() * 1.5f), 0,
				PathDashPathEffect.Style.TRANSLATE));
		canvas.drawPath(path, paint);
	}
}
