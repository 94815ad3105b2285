package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.km.drawonphotolib.brushstyles.BrushPreset;

/**
 * A stamp: marks of the size along the stroke, in the colour. Made with a Context it stamps
 * the menu's heart icon (BrushPreset.ID_HEART); without one it stamps a heart shape.
 */
public class StampBrush extends DrawingObject {

	private Bitmap icon;

	public StampBrush() {
	}

	public StampBrush(Context context) {
		icon = BitmapFactory.decodeResource(context.getResources(), BrushPreset.ID_HEART);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = fillPaint();
		float half = Math.max(3f, getSize());
		if (icon != null) {
			paint.setColorFilter(new PorterDuffColorFilter(getColor(), PorterDuff.Mode.SRC_IN));
		}
		Path heart = new Path();
		for (float[] place : along(half * 2.5f)) {
			float x = place[0];
			float y = place[1];
			if (icon != null) {
				canvas.drawBitmap(icon, null, new RectF(x - half, y - half, x + half, y + half), paint);
				continue;
			}
			heart.reset();
			heart.moveTo(x, y + half);
			heart.cubicTo(x - half * 2f, y - half * 0.2f, x - half * 0.6f, y - half * 1.4f, x, y - half * 0.4f);
			heart.cubicTo(x + half * 0.6f, y - half * 1.4f, x + half * 2f, y - half * 0.2f, x, y + half);
			canvas.drawPath(heart, paint);
		}
	}
}
