package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;

/**
 * A smooth line: its corners rounded off over twice the size.
 */
public class SmoothBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setPathEffect(new CornerPathEffect(getSize() * 2f));
		canvas.drawPath(path, paint);
	}
}
