package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.drawonphotolib.brushstyles.BrushPreset;

/**
 * An image brush: the menu's heart icon (BrushPreset.ID_HEART) as it is, stamped along the stroke
 * and turned with it.
 */
public class ImageBrush extends DrawingObject {

	private final Bitmap image;

	public ImageBrush(Context context) {
		image = BitmapFactory.decodeResource(context.getResources(), BrushPreset.ID_HEART);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		float half = Math.max(3f, getSize());
		for (float[] place : along(half * 2f)) {
			canvas.save();
			canvas.rotate(place[2], place[0], place[1]);
			canvas.drawBitmap(image, null, new RectF(place[0] - half, place[1] - half, place[0] + half, place[1] + half), paint);
			canvas.restore();
		}
	}
}
