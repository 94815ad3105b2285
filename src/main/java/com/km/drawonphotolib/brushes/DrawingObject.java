package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.km.drawonphotolib.brushstyles.BrushStyles;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One stroke and the settings it is drawn with. The drawing views build one per stroke (the
 * subclass chosen by the style), feed it the touch events from ACTION_DOWN to ACTION_UP through
 * handleTouch and draw it with draw(Canvas). The editors pass one around as the settings of the
 * chosen brush.
 */
public abstract class DrawingObject {

	private int color = Color.BLACK;
	private int size = 15;
	private float hardness = 15;
	private int opacity = 255;
	private int style = BrushStyles.DRAWING;
	private int flow = 0;
	private int shape = 0;
	private Paint.Cap strokeCap = Paint.Cap.ROUND;

	/** The stroke as a smoothed path, built from the touch events. */
	protected final Path path = new Path();

	/** Every touch point of the stroke, in order. */
	protected final List<PointF> points = new ArrayList<PointF>();

	/** The size of the view the stroke is drawn in, or 0 when not known. */
	protected final int width;
	protected final int height;

	/** Seeds the brushes that scatter marks, so a stroke looks the same on every redraw. */
	private final long seed = new Random().nextLong();

	private float lastX;
	private float lastY;

	protected DrawingObject() {
		this(0, 0);
	}

	/** For brushes that keep their marks inside a view of the given size. */
	protected DrawingObject(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public float getHardness() {
		return hardness;
	}

	public void setHardness(float hardness) {
		this.hardness = hardness;
	}

	/** 0 (clear) to 255 (opaque). */
	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	/** One of the BrushStyles constants. */
	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public Paint.Cap getStrokeCap() {
		return strokeCap;
	}

	public void setStrokeCap(Paint.Cap strokeCap) {
		this.strokeCap = strokeCap;
	}

	/**
	 * Adds the event's points to the stroke: ACTION_DOWN starts it, ACTION_MOVE (with its
	 * batched points) and ACTION_UP extend it.
	 */
	public boolean handleTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			points.clear();
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			addPoint(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int h = 0; h < event.getHistorySize(); h++) {
				lineTo(event.getHistoricalX(h), event.getHistoricalY(h));
			}
			lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (points.isEmpty()) {
				path.moveTo(x, y);
				addPoint(x, y);
			} else {
				path.lineTo(x, y);
				addPoint(x, y);
			}
			break;
		default:
			return false;
		}
		return true;
	}

	private void lineTo(float x, float y) {
		if (points.isEmpty()) {
			path.moveTo(x, y);
		} else {
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
		}
		lastX = x;
		lastY = y;
		addPoint(x, y);
	}

	private void addPoint(float x, float y) {
		points.add(new PointF(x, y));
	}

	/** Whether a mark at x, y falls inside the view (always, when the size is not known). */
	protected boolean inView(float x, float y) {
		return (width <= 0 || (x >= 0 && x < width)) && (height <= 0 || (y >= 0 && y < height));
	}

	/** The same sequence of random numbers on every call. */
	protected Random random() {
		return new Random(seed);
	}

	/**
	 * Places along the stroke, spacing apart, as {x, y, angle in degrees}; a tap gives its one
	 * point.
	 */
	protected List<float[]> along(float spacing) {
		List<float[]> places = new ArrayList<float[]>();
		PathMeasure measure = new PathMeasure(path, false);
		float[] pos = new float[2];
		float[] tan = new float[2];
		do {
			float length = measure.getLength();
			for (float d = 0; d <= length; d += Math.max(1f, spacing)) {
				if (!measure.getPosTan(d, pos, tan)) {
					break;
				}
				places.add(new float[] { pos[0], pos[1],
						(float) Math.toDegrees(Math.atan2(tan[1], tan[0])) });
			}
		} while (measure.nextContour());
		if (places.isEmpty() && !points.isEmpty()) {
			PointF p = points.get(0);
			places.add(new float[] { p.x, p.y, 0 });
		}
		return places;
	}

	/** Draws the stroke onto the canvas. */
	public abstract void draw(Canvas canvas);

	/**
	 * A paint for a line of this object's colour, opacity, size and cap, with round joins.
	 */
	protected Paint strokePaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setColor(color);
		paint.setAlpha(opacity);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(size);
		paint.setStrokeCap(strokeCap);
		paint.setStrokeJoin(Paint.Join.ROUND);
		return paint;
	}

	/** A paint that fills, of this object's colour and opacity. */
	protected Paint fillPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setAlpha(opacity);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}
}
