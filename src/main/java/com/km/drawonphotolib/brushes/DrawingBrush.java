package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

/**
 * The plain brush (BrushStyles.DRAWING): a smooth line of the set colour, size and opacity.
 */
public class DrawingBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, strokePaint());
	}
}
