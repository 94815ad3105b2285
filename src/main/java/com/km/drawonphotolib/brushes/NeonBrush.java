package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A neon tube: a wide blurred glow of the colour with a thin white core.
 */
public class NeonBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint glow = strokePaint();
		glow.setStrokeWidth(getSize() * 1.5f);
		glow.setMaskFilter(new BlurMaskFilter(Math.max(1f, getSize()), BlurMaskFilter.Blur.NORMAL));
		canvas.drawPath(path, glow);
		Paint core = strokePaint();
		core.setColor(Color.WHITE);
		core.setAlpha(getOpacity());
		core.setStrokeWidth(Math.max(1f, getSize() / 4f));
		canvas.drawPath(path, core);
	}
}
