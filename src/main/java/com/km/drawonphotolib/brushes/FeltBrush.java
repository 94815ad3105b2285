package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A felt tip: a full line with a slightly fuzzy edge.
 */
public class FeltBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setAlpha(getOpacity() * 9 / 10);
		paint.setMaskFilter(new BlurMaskFilter(2f, BlurMaskFilter.Blur.SOLID));
		canvas.drawPath(path, paint);
	}
}
