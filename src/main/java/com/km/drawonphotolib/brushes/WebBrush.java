package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

/**
 * A web: a thin line with fainter threads to every part of itself within eight sizes.
 */
public class WebBrush extends SketchBrush {

	public WebBrush() {
	}

	public WebBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		drawJoined(canvas, 40, 8f);
	}
}
