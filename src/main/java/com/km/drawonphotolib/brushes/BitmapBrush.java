/*
 * Strokes the path with a shader that repeats a bitmap in both directions. The bitmap is decoded
 * once in the constructor from the BrushPreset.ID_HEART resource. The pattern is anchored to the
 * canvas, not to the stroke, so the line shows whatever part of the tiling lies under it.
 */
package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.km.drawonphotolib.brushstyles.BrushPreset;

/**
 * A bitmap-filled line: the menu's heart icon (BrushPreset.ID_HEART) tiled along the stroke.
 */
public class BitmapBrush extends DrawingObject {

	private final Bitmap tile;

	public BitmapBrush(Context context) {
		tile = BitmapFactory.decodeResource(context.getResources(), BrushPreset.ID_HEART);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		canvas.drawPath(path, paint);
	}
}
