/*
 * Decodes the heart icon once, when the brush is built, and on each draw stamps it at places along
 * the stroke, each copy recoloured and given a random size and offset.
 */
package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.km.drawonphotolib.brushstyles.BrushPreset;

import java.util.Random;

/**
 * A resource brush: the menu's heart icon (BrushPreset.ID_HEART) scattered along the stroke at
 * random sizes, in the colour.
 */
public class ResourceBrush extends DrawingObject {

	/**
	 * Decoded in the constructor and reused by every draw.
	 */
	private final Bitmap image;

	public ResourceBrush(Context context) {
		image = BitmapFactory.decodeResource(context.getResources(), BrushPreset.ID_HEART);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		// SRC_IN keeps the icon's alpha but takes the colour from the filter, so each heart shows
		// as a solid shape in the brush colour.
		paint.setColorFilter(new PorterDuffColorFilter(getColor(), PorterDuff.Mode.SRC_IN));
		Random random = random();
		float size = Math.max(3f, getSize());
		for (float[] place : along(size * 2f)) {
			// The half side runs from 0.3 to 1.3 sizes, and the centre moves up to half a size
			// each way: size 10 gives icons 6 to 26 px wide.
			float half = size * (0.3f + random.nextFloat());
			float x = place[0] + (random.nextFloat() - 0.5f) * size;
			float y = place[1] + (random.nextFloat() - 0.5f) * size;
			canvas.drawBitmap(image, null, new RectF(x - half, y - half, x + half, y + half), paint);
		}
	}
}
