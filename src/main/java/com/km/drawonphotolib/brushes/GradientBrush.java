package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A rainbow line: the colour shading into the two hues a third of the wheel around from it, across the view.
 */
public class GradientBrush extends DrawingObject {

	public GradientBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		float[] hsv = new float[3];
		Color.colorToHSV(getColor(), hsv);
		hsv[1] = Math.max(hsv[1], 0.6f);
		hsv[2] = Math.max(hsv[2], 0.6f);
		int[] colors = new int[4];
		for (int i = 0; i < 4; i++) {
			colors[i] = Color.HSVToColor(new float[] { (hsv[0] + 120f * i) % 360f, hsv[1], hsv[2] });
		}
		Paint paint = strokePaint();
		paint.setShader(new LinearGradient(0, 0, Math.max(1, width), Math.max(1, height), colors, null,
				Shader.TileMode.MIRROR));
		canvas.drawPath(path, paint);
	}
}
