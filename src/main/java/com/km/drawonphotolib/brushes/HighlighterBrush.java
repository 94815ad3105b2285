package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A highlighter: a wide, flat, mostly clear line that lets what is under it show.
 */
public class HighlighterBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setStrokeWidth(getSize() * 2f);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setAlpha(getOpacity() * 80 / 255);
		canvas.drawPath(path, paint);
	}
}
