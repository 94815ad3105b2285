package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Watercolour: three faint, blurred washes of the colour, each a little off the last.
 */
public class WaterBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint wash = strokePaint();
		wash.setStrokeWidth(getSize() * 1.5f);
		wash.setAlpha(getOpacity() / 4);
		wash.setMaskFilter(new BlurMaskFilter(Math.max(1f, getSize() / 3f), BlurMaskFilter.Blur.NORMAL));
		for (int i = 0; i < 3; i++) {
			canvas.save();
			canvas.translate(i * getSize() / 6f, i * getSize() / 8f);
			canvas.drawPath(path, wash);
			canvas.restore();
		}
	}
}
