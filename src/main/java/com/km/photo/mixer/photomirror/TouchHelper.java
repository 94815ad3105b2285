package com.km.photo.mixer.photomirror;

import android.view.MotionEvent;

/**
 * Multitouch controller for the mirror screen's items: one finger drags the item under it, two
 * fingers also scale it (by their distance, and per axis by their spread in x and y) and rotate it
 * (by the angle of the line between them, in radians). The target view answers which item lies
 * under a point, where an item is, and whether it takes a new place; a touch that goes down and up
 * again without moving is reported as a tap.
 */
public class TouchHelper {

    private static final int MAX_POINTS = 20;
    /** A touch that moves further than this (pixels) is no tap. */
    private static final float TAP_SLOP = 20f;
    /** Below this distance (pixels) two fingers give no usable scale or angle. */
    private static final float MIN_SPAN = 30f;

    public interface TouchTarget {
        /** The item under the touch, or null. */
        Object findItemAt(TouchState state);

        /** Fills transform with the item's present place and what a gesture may change. */
        void fillItemParams(Object item, MirrorImage.Transform transform);

        /** Asks the item to take a new place; returns whether it did. */
        boolean moveItem(Object item, MirrorImage.Transform transform, TouchState state);

        /** The item a touch took hold of, or null when the touch ends. */
        void bringToFront(Object item, TouchState state);

        /** A touch went down and up again without moving; item may be null. */
        void notifyTap(Object item, TouchState state);
    }

    /** The fingers on the screen at one moment: their points and pressures, and their middle. */
    public static class TouchState {
        private final float[] xs = new float[MAX_POINTS];
        private final float[] ys = new float[MAX_POINTS];
        private final float[] pressures = new float[MAX_POINTS];
        private int count;
        private boolean down;

        public TouchState() {
        }

        void read(MotionEvent event, boolean down, int skipIndex) {
            count = 0;
            for (int i = 0; i < event.getPointerCount() && count < MAX_POINTS; i++) {
                if (i == skipIndex) {
                    continue;
                }
                xs[count] = event.getX(i);
                ys[count] = event.getY(i);
                pressures[count] = event.getPressure(i);
                count++;
            }
            this.down = down;
        }

        public void set(TouchState other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTS);
            count = other.count;
            down = other.down;
        }

        public boolean isDown() {
            return down;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return count;
        }

        /** The first finger, or the middle of the first two. */
        public float getX() {
            return count >= 2 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        public float getY() {
            return count >= 2 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        float spanX() {
            return count >= 2 ? Math.abs(xs[1] - xs[0]) : 0;
        }

        float spanY() {
            return count >= 2 ? Math.abs(ys[1] - ys[0]) : 0;
        }

        float span() {
            return (float) Math.hypot(spanX(), spanY());
        }

        float angle() {
            return count >= 2 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
        }
    }

    private final TouchTarget target;
    private final TouchState state = new TouchState();
    private final MirrorImage.Transform start = new MirrorImage.Transform();
    private Object selected;
    private int anchorCount;
    private float anchorX, anchorY, anchorSpan, anchorSpanX, anchorSpanY, anchorAngle;
    private float downX, downY;
    private boolean tapPossible;

    public TouchHelper(TouchTarget target) {
        this.target = target;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                state.read(event, true, -1);
                selected = target.findItemAt(state);
                target.bringToFront(selected, state);
                anchor();
                downX = state.getX();
                downY = state.getY();
                tapPossible = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                state.read(event, true, -1);
                tapPossible = false;
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                state.read(event, true, event.getActionIndex());
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                state.read(event, true, -1);
                if (Math.hypot(state.getX() - downX, state.getY() - downY) > TAP_SLOP) {
                    tapPossible = false;
                }
                if (state.getNumTouchPoints() != anchorCount) {
                    anchor();
                } else {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state.read(event, false, -1);
                Object item = selected;
                selected = null;
                target.bringToFront(null, state);
                if (action == MotionEvent.ACTION_UP && tapPossible) {
                    target.notifyTap(item, state);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void anchor() {
        anchorCount = state.getNumTouchPoints();
        if (selected == null) {
            return;
        }
        target.fillItemParams(selected, start);
        anchorX = state.getX();
        anchorY = state.getY();
        anchorSpan = state.span();
        anchorSpanX = state.spanX();
        anchorSpanY = state.spanY();
        anchorAngle = state.angle();
    }

    private void move() {
        if (selected == null) {
            return;
        }
        float x = start.getX() + (state.getX() - anchorX);
        float y = start.getY() + (state.getY() - anchorY);
        float scale = start.getScaleX();
        float scaleX = start.getScaleY();
        float scaleY = start.getScaleZ();
        float angle = start.getRotation();
        if (state.getNumTouchPoints() >= 2 && anchorSpan > MIN_SPAN) {
            scale = scale * state.span() / anchorSpan;
            if (anchorSpanX > MIN_SPAN) {
                scaleX = scaleX * state.spanX() / anchorSpanX;
            }
            if (anchorSpanY > MIN_SPAN) {
                scaleY = scaleY * state.spanY() / anchorSpanY;
            }
            angle = angle + (state.angle() - anchorAngle);
        }
        MirrorImage.Transform transform = new MirrorImage.Transform();
        transform.setValuesWithFlags(x, y, start.hasScaleX, scale, start.hasScaleY, scaleX, scaleY, start.hasRotation, angle);
        target.moveItem(selected, transform, state);
    }
}
