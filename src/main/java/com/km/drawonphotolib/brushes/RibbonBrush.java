/*
 * Draws the stroke as a slanted band: each pair of neighbouring points gets a four-sided piece
 * reaching right and down, filled at half opacity, with a thin edge line at its end and the path
 * on top.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * A ribbon: a band hanging below and right of the stroke, shaded at its edges.
 */
public class RibbonBrush extends DrawingObject {

	@Override
	public void draw(Canvas canvas) {
		Paint band = fillPaint();
		band.setAlpha(getOpacity() / 2);
		Paint edge = strokePaint();
		edge.setStrokeWidth(1f);
		// The band's shift is the size, at least 2; with fewer than two points no piece is drawn
		// and only the path line remains.
		float offset = Math.max(2f, getSize());
		Path piece = new Path();
		for (int i = 1; i < points.size(); i++) {
			PointF a = points.get(i - 1);
			PointF b = points.get(i);
			piece.reset();
			piece.moveTo(a.x, a.y);
			piece.lineTo(b.x, b.y);
			piece.lineTo(b.x + offset, b.y + offset);
			piece.lineTo(a.x + offset, a.y + offset);
			piece.close();
			canvas.drawPath(piece, band);
			canvas.drawLine(b.x, b.y, b.x + offset, b.y + offset, edge);
		}
		canvas.drawPath(path, edge);
	}
}
