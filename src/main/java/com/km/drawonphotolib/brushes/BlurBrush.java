/*
 * Strokes the path with a normal blur whose radius equals the size, at least 1 because the filter
 * takes only a positive radius. The width and height constructor only passes the view size on.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A blurred line: blurred over the whole size.
 */
public class BlurBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, getSize()), BlurMaskFilter.Blur.NORMAL));
		canvas.drawPath(path, paint);
	}

	public BlurBrush() {
	}

	public BlurBrush(int width, int height) {
		super(width, height);
	}
}
