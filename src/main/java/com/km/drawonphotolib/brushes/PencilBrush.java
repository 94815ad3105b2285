package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/**
 * A pencil: a thin grey-toned line with a grainy edge.
 */
public class PencilBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeWidth(Math.max(1f, getSize() / 4f));
		paint.setAlpha(getOpacity() * 4 / 5);
		paint.setPathEffect(new DiscretePathEffect(2f, 0.8f));
		canvas.drawPath(path, paint);
	}
}
