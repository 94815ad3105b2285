package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Lettering: the letters A to Z written along the stroke, as tall as twice the size.
 */
public class TextBrush extends DrawingObject {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		paint.setTextSize(Math.max(8f, getSize() * 2f));
		StringBuilder text = new StringBuilder(LETTERS);
		float length = new android.graphics.PathMeasure(path, false).getLength();
		while (paint.measureText(text.toString()) < length) {
			text.append(LETTERS);
		}
		canvas.drawTextOnPath(text.toString(), path, 0, paint.getTextSize() / 3f, paint);
	}
}
