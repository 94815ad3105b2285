package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A glowing line: the line with a halo of its colour around the outside.
 */
public class GlowBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint halo = strokePaint();
		halo.setMaskFilter(new BlurMaskFilter(Math.max(1f, getSize()), BlurMaskFilter.Blur.OUTER));
		canvas.drawPath(path, halo);
		canvas.drawPath(path, strokePaint());
	}
}
