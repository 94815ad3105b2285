/*
 * Builds a two-by-two checked tile, with filled squares at top left and bottom right in the fill
 * paint's colour, and strokes the path with that tile repeated as a shader.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A patterned line: a checked tile of the colour repeated along it.
 */
public class PatternBrush extends DrawingObject {

	public PatternBrush() {
	}

	public PatternBrush(int width, int height) {
		super(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		// Each check is a third of the size, at least 2 px, using integer division: size 12 gives
		// 4-px checks in an 8-px tile, and size 5 gives 1, which is raised to 2.
		int cell = Math.max(2, getSize() / 3);
		Bitmap tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888);
		Canvas tileCanvas = new Canvas(tile);
		Paint fill = fillPaint();
		tileCanvas.drawRect(0, 0, cell, cell, fill);
		tileCanvas.drawRect(cell, cell, cell * 2, cell * 2, fill);
		Paint paint = strokePaint();
		// With a shader set, the shader gives the colour, so black with the opacity as alpha only
		// sets how strongly the tile shows.
		paint.setColor(Color.BLACK);
		paint.setAlpha(getOpacity());
		paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		canvas.drawPath(path, paint);
	}
}
