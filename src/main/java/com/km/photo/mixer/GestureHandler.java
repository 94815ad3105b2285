package com.km.photo.mixer;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Multitouch controller for views that hold movable items (in the pattern of the Apache-2.0
 * MultiTouchController): one finger drags the item under it, two fingers also scale and rotate
 * it. The view answers through GestureListener: which item lies under a point, where an item is,
 * and whether it accepts a new position. A short touch that does not move is reported as a tap.
 */
public class GestureHandler
{
	/** Most pointers a TouchState keeps. */
	private static final int MAX_POINTS = 20;
	/** A touch that moves further than this (pixels) is no tap. */
	private static final float TAP_SLOP = 20;
	/** Below this distance (pixels) two fingers give no usable scale or angle. */
	private static final float MIN_SPAN = 30;

	public interface GestureListener
	{
		/** A touch went down and up again without moving; object may be null. */
		void onObjectTapped(Object object, TouchState touchState);

		/**
		 * The object under a new touch (null for none), and null again when the touch ends.
		 */
		void selectObject(Object object, TouchState touchState);

		/** The touch on an object ended. */
		void onObjectReleased(Object object, TouchState touchState);

		/** Asks the object to take a new position; returns whether it did. */
		boolean setPositionAndScale(Object object, ImageItem.TouchInfo touchInfo, TouchState touchState);

		/** Fills touchInfo with the object's present position and what a gesture may change. */
		void getPositionAndScale(Object object, ImageItem.TouchInfo touchInfo);

		/** The touch ended (the last finger went up); touchState holds its last points. */
		void onTouchStateUpdated(TouchState touchState);

		/** The object under the touch, or null. */
		Object getObjectAt(TouchState touchState);
	}

	/**
	 * The fingers on the screen at one moment: their points and sizes, their middle, and whether
	 * any finger is down.
	 */
	public static class TouchState
	{
		private final float[] xs = new float[MAX_POINTS];
		private final float[] ys = new float[MAX_POINTS];
		private final float[] sizes = new float[MAX_POINTS];
		private int pointCount;
		private float x;
		private float y;
		private boolean down;

		public TouchState()
		{
		}

		void read(MotionEvent event, boolean down)
		{
			pointCount = Math.min(event.getPointerCount(), MAX_POINTS);
			for (int i = 0; i < pointCount; i++)
			{
				xs[i] = event.getX(i);
				ys[i] = event.getY(i);
				sizes[i] = event.getSize(i);
			}
			if (pointCount >= 2)
			{
				x = (xs[0] + xs[1]) / 2;
				y = (ys[0] + ys[1]) / 2;
			}
			else
			{
				x = xs[0];
				y = ys[0];
			}
			this.down = down;
		}

		/** Distance between the first two fingers, 0 with one finger. */
		float span()
		{
			return pointCount < 2 ? 0 : (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
		}

		float spanX()
		{
			return pointCount < 2 ? 0 : Math.abs(xs[1] - xs[0]);
		}

		float spanY()
		{
			return pointCount < 2 ? 0 : Math.abs(ys[1] - ys[0]);
		}

		/** Angle of the line from the first to the second finger, in radians. */
		float angle()
		{
			return pointCount < 2 ? 0 : (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
		}

		public void set(TouchState other)
		{
			System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
			System.arraycopy(other.sizes, 0, sizes, 0, MAX_POINTS);
			pointCount = other.pointCount;
			x = other.x;
			y = other.y;
			down = other.down;
		}

		public boolean isDown()
		{
			return down;
		}

		public float[] getXs()
		{
			return xs;
		}

		public float[] getYs()
		{
			return ys;
		}

		public float[] getSizes()
		{
			return sizes;
		}

		public int getPointCount()
		{
			return pointCount;
		}

		/** The finger, or the middle between the first two fingers. */
		public float getX()
		{
			return x;
		}

		public float getY()
		{
			return y;
		}

		public void setX(float x)
		{
			this.x = x;
		}

		public void setY(float y)
		{
			this.y = y;
		}
	}

	private final GestureListener listener;
	private final ImageItem.TouchInfo startInfo = new ImageItem.TouchInfo();
	private final ImageItem.TouchInfo newInfo = new ImageItem.TouchInfo();
	private Object selected;

	// where the touch stood when the present gesture (or finger count) began
	private float startX;
	private float startY;
	private float startSpan;
	private float startSpanX;
	private float startSpanY;
	private float startAngle;
	private int startCount;

	// tap detection
	private float downX;
	private float downY;
	private long downTime;
	private boolean tapPossible;

	public GestureHandler(GestureListener listener)
	{
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		boolean ending = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		TouchState state = new TouchState();
		state.read(event, !ending);

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			selected = listener.getObjectAt(state);
			listener.selectObject(selected, state);
			downX = state.getX();
			downY = state.getY();
			downTime = event.getEventTime();
			tapPossible = true;
			anchor(state);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			tapPossible = false;
			anchor(state);
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// the finger that leaves still counts in this event: anchor on the ones that stay
			dropPointer(state, event.getActionIndex());
			anchor(state);
			break;

		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(state.getX() - downX, state.getY() - downY) > TAP_SLOP)
			{
				tapPossible = false;
			}
			if (selected != null)
			{
				if (state.getPointCount() != startCount)
				{
					anchor(state);
				}
				else
				{
					move(state);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Object object = selected;
			selected = null;
			boolean tapped = action == MotionEvent.ACTION_UP && tapPossible
					&& event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout();
			tapPossible = false;
			if (tapped)
			{
				listener.onObjectTapped(object, state);
			}
			if (object != null)
			{
				listener.onObjectReleased(object, state);
			}
			listener.selectObject(null, state);
			listener.onTouchStateUpdated(state);
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Takes the selected object's present position and the touch as the starting point, so the
	 * object does not jump when a finger is added or lifted or a position was refused.
	 */
	private void anchor(TouchState state)
	{
		startX = state.getX();
		startY = state.getY();
		startSpan = state.span();
		startSpanX = state.spanX();
		startSpanY = state.spanY();
		startAngle = state.angle();
		startCount = state.getPointCount();
		if (selected != null)
		{
			listener.getPositionAndScale(selected, startInfo);
		}
	}

	private void move(TouchState state)
	{
		float x = startInfo.getX() + state.getX() - startX;
		float y = startInfo.getY() + state.getY() - startY;
		float scale = startInfo.getDefaultScale();
		float scaleX = startInfo.getScaleX();
		float scaleY = startInfo.getScaleY();
		float angle = startInfo.getRotation();
		if (state.getPointCount() >= 2)
		{
			if (startInfo.isScaleUniform() && startSpan >= MIN_SPAN)
			{
				scale = startInfo.getDefaultScale() * state.span() / startSpan;
			}
			if (startInfo.isScaleXY())
			{
				if (startSpanX >= MIN_SPAN)
				{
					scaleX = startInfo.getScaleX() * state.spanX() / startSpanX;
				}
				if (startSpanY >= MIN_SPAN)
				{
					scaleY = startInfo.getScaleY() * state.spanY() / startSpanY;
				}
			}
			if (startInfo.isRotate() && startSpan >= MIN_SPAN)
			{
				angle = startInfo.getRotation() + state.angle() - startAngle;
			}
		}
		newInfo.set(x, y, startInfo.isScaleUniform(), scale, startInfo.isScaleXY(), scaleX, scaleY,
				startInfo.isRotate(), angle);
		if (!listener.setPositionAndScale(selected, newInfo, state))
		{
			anchor(state);
		}
	}

	/** Removes pointer index from state, keeping the others in order. */
	private static void dropPointer(TouchState state, int index)
	{
		int count = state.pointCount;
		for (int i = index; i < count - 1; i++)
		{
			state.xs[i] = state.xs[i + 1];
			state.ys[i] = state.ys[i + 1];
			state.sizes[i] = state.sizes[i + 1];
		}
		state.pointCount = Math.max(count - 1, 0);
		if (state.pointCount >= 2)
		{
			state.x = (state.xs[0] + state.xs[1]) / 2;
			state.y = (state.ys[0] + state.ys[1]) / 2;
		}
		else
		{
			state.x = state.xs[0];
			state.y = state.ys[0];
		}
	}
}
