/*
 * Strokes the path twice as wide as the size, at a third of the opacity, softened by a normal blur
 * whose radius is the size.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An airbrush: a wide, faint, blurred spray of colour.
 */
public class AirBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeWidth(getSize() * 2f);
		// This uses integer division, so opacity 255 gives alpha 85.
		paint.setAlpha(getOpacity() / 3);
		paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, getSize()), BlurMaskFilter.Blur.NORMAL));
		canvas.drawPath(path, paint);
	}
}
