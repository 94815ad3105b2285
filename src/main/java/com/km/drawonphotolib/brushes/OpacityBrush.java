package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A half-clear line: the stroke at half the set opacity.
 */
public class OpacityBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setAlpha(getOpacity() / 2);
		canvas.drawPath(path, paint);
	}
}
