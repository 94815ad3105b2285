package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A soft line: its edge blurred, the more the lower the hardness (0 to 100).
 */
public class SoftBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		float softness = (100f - Math.max(0f, Math.min(100f, getHardness()))) / 100f;
		paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, getSize() / 2f * softness), BlurMaskFilter.Blur.NORMAL));
		canvas.drawPath(path, paint);
	}
}
