package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A print: the line drawn inside a white border with a soft shadow, like the edge of a photo.
 */
public class PhotoBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint border = strokePaint();
		border.setColor(Color.WHITE);
		border.setStrokeWidth(getSize() * 1.6f);
		border.setShadowLayer(3f, 2f, 2f, Color.argb(128, 0, 0, 0));
		canvas.drawPath(path, border);
		canvas.drawPath(path, strokePaint());
	}
}
