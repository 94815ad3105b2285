/*
 * Builds a 16-px grain tile in the brush colour with a random alpha per pixel, and strokes the
 * path with the tile repeated as a shader, at the brush opacity.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.Random;

/**
 * A textured line: a grainy tile of the colour at random strengths repeated along it.
 */
public class TextureBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		int side = 16;
		Bitmap tile = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Random random = random();
		// Only the RGB bits are kept, so the random alpha can be placed above them.
		int rgb = getColor() & 0x00ffffff;
		for (int x = 0; x < side; x++) {
			for (int y = 0; y < side; y++) {
				// Alpha runs from 96 to 255, so no pixel of the tile is fully clear.
				tile.setPixel(x, y, (96 + random.nextInt(160)) << 24 | rgb);
			}
		}
		Paint paint = strokePaint();
		// The shader gives the colour; black with the opacity as alpha only scales how strongly
		// the tile shows.
		paint.setColor(Color.BLACK);
		paint.setAlpha(getOpacity());
		paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		canvas.drawPath(path, paint);
	}
}
