/*
 * Strokes the path with round end caps, and a CornerPathEffect turns each sharp corner into an arc
 * whose radius is the brush size.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;

/**
 * A round line: round ends and rounded corners.
 */
public class RoundBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setPathEffect(new CornerPathEffect(getSize()));
		canvas.drawPath(path, paint);
	}
}
