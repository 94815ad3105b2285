/*
 * Drives a StickerView hosted in a real activity window and checks what its listeners record and
 * how items move. setUp places the view 100 pixels down in a FrameLayout and records cell-button
 * callbacks as frame/position pairs and tap callbacks as the tapped object. Single-finger gestures
 * go through the activity, so the window maps them back to view coordinates. Two-finger gestures
 * go straight to the view. Each test first loads content (a frame's cells, a TextItem or an
 * untouchable ImageItem), then replays a gesture and asserts on the recorded lists or on the
 * item's center, scale and angle.
 */
package com.km.photo.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.km.photo.mixer.photocollagebuilder.model.PhotoItem;
import com.km.photo.mixer.textart.TextItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage view's touch rules: empty cells answer taps in view coordinates, items are tapped,
 * dragged and pinched through GestureHandler.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    /**
     * The view's top margin inside the root layout; touch adds it to every y, so callers give
     * points in view coordinates and the window shifts them back.
     */
    private static final int TOP = 100;

    private Activity activity;
    private StickerView view;
    /**
     * Each entry is the {frame, position} pair passed to the button listener; tests count entries
     * to see whether a tap reached an empty cell.
     */
    private final List<int[]> cellClicks = new ArrayList<>();
    /**
     * Tapped objects in arrival order, including null when a tap lands on no item.
     */
    private final List<Object> taps = new ArrayList<>();
    /**
     * Set only on ACTION_DOWN and reused for the following events, so they all carry the same down
     * time and form one gesture.
     */
    private long downTime;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new StickerView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(320, 370);
        params.topMargin = TOP;
        root.addView(view, params);
        activity.setContentView(root);
        // Runs pending main-looper work so layout completes before the listeners are set and any
        // test touches the view.
        shadowOf(Looper.getMainLooper()).idle();
        view.setOnButtonClickListener((frame, position) -> cellClicks.add(new int[]{frame, position}));
        view.setOnTapListener((object, state) -> taps.add(object));
    }

    /**
     * Builds a single-pointer event at (x, y + TOP) and dispatches it through the activity; it is
     * recycled afterwards because obtain takes events from a shared pool.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // through the window: the view sits TOP pixels below the screen's top
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y + TOP, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A down and an up at the same point with no move between them, which the tests expect the
     * view to report as a tap.
     */
    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * All five events share time t: first finger down, second finger down, a move of only the
     * second finger to (toX1, toY1), then both lift. In twoFingersScaleAndTurnTheItem the fingers
     * start 60 apart horizontally and end 120 apart vertically, which gives scale 2 and a quarter
     * turn.
     */
    private void pinch(float x0, float y0, float x1, float y1, float toX1, float toY1) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, props, x0, y0, x1, y1));
        // The index of the pointer going down is packed into the action above
        // ACTION_POINTER_INDEX_SHIFT; here it marks pointer 1.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, x0, y0, x1, y1));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, 2, props, x0, y0, toX1, toY1));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, x0, y0, toX1, toY1));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 1, props, x0, y0, toX1, toY1));
    }

    /**
     * Both coordinate slots are always filled, but with count 1 only the first pointer is part of
     * the event; the trailing arguments are meta state, buttons, x/y precision, device, edge
     * flags, source and flags.
     */
    private static MotionEvent event(long t, int action, int count, MotionEvent.PointerProperties[] props,
                                     float x0, float y0, float x1, float y1) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        coords[0] = new MotionEvent.PointerCoords();
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1] = new MotionEvent.PointerCoords();
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * inScaled false keeps the decoded frame at its pixel size rather than scaling it to the
     * screen density. The frame's cells are then laid out at 320x370 with a white 24x24
     * placeholder, and the view is drawn once off-screen.
     */
    private void showFrame() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.frame2_1, options);
        view.setBackgroundBitmap(frame);
        view.setPointsToCollage(R.drawable.frame2_1, solid(24, 24, Color.WHITE), new Point(320, 370));
        view.draw(new Canvas(Bitmap.createBitmap(320, 370, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void anEmptyCellAnswersATapAtItsPlaceInTheView() {
        showFrame();
        // Frame frame2_1 yields two cells, both held in view.stickers.
        assertEquals(2, view.stickers.size());
        PhotoItem second = view.stickers.get(1);

        tap(second.centerX, second.centerY);

        assertEquals(1, cellClicks.size());
        assertEquals(R.drawable.frame2_1, cellClicks.get(0)[0]);
        // The cell at list index 1 is reported as position 2, so positions count from 1.
        assertEquals(2, cellClicks.get(0)[1]);

        // a filled cell no longer answers
        view.markStickerDone(1);
        tap(second.centerX, second.centerY);
        assertEquals(1, cellClicks.size());
    }

    @Test
    public void aTapReportsTheItemUnderIt() {
        TextItem sticker = new TextItem(solid(40, 40, Color.RED), activity.getResources());
        // The drag test below traces this placement: the 40x40 item placed at {100, 100} has its
        // center at (120, 120).
        view.addImage(sticker);
        view.applyTextColors(activity, true, new int[]{100, 100});

        // The first tap hits the sticker; the second lands far outside it and is reported as null.
        tap(120, 120);
        tap(10, 300);

        assertEquals(2, taps.size());
        assertSame(sticker, taps.get(0));
        assertNull(taps.get(1));
    }

    @Test
    public void aDragMovesTheItemAndIsNoTap() {
        TextItem sticker = new TextItem(solid(40, 40, Color.RED), activity.getResources());
        view.addImage(sticker);
        view.applyTextColors(activity, true, new int[]{100, 100});

        // The finger moves by (50, 60) in total, so the center goes from (120, 120) to (170, 180);
        // because it moved, no tap is recorded.
        touch(MotionEvent.ACTION_DOWN, 120, 120);
        touch(MotionEvent.ACTION_MOVE, 150, 140);
        touch(MotionEvent.ACTION_MOVE, 170, 180);
        touch(MotionEvent.ACTION_UP, 170, 180);

        assertEquals(170, sticker.getCenterX(), 0.01);
        assertEquals(180, sticker.getCenterY(), 0.01);
        assertTrue(taps.isEmpty());
    }

    @Test
    public void twoFingersScaleAndTurnTheItem() {
        TextItem sticker = new TextItem(solid(40, 40, Color.RED), activity.getResources());
        view.addImage(sticker);
        view.applyTextColors(activity, true, new int[]{100, 100});

        // fingers 60 apart on a horizontal line, then 120 apart on a vertical one
        pinch(110, 120, 170, 120, 110, 240);

        // Scale 120 / 60 = 2; the angle is the turn from the horizontal line to the vertical one,
        // π/2.
        assertEquals(2, sticker.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, sticker.getAngle(), 0.01);
    }

    @Test
    public void aPhotoInACellStaysWhereItWasPlaced() {
        // The 50x50 photo is fitted to the 100x200 cell centered at (90, 140). Its scale is 200 /
        // 50 = 4, the larger of the two ratios, so the photo covers the cell. Because
        // setTouchable(false) is set, the drag from the cell center leaves its x unchanged.
        ImageItem photo = new ImageItem(solid(50, 50, Color.BLUE), activity.getResources());
        photo.setTouchable(false);
        view.addImage(photo);
        view.updateTopSticker(activity, new RectF(40, 40, 140, 240));
        float x = photo.getCenterX();

        touch(MotionEvent.ACTION_DOWN, 90, 140);
        touch(MotionEvent.ACTION_MOVE, 130, 140);
        touch(MotionEvent.ACTION_UP, 130, 140);

        assertEquals(x, photo.getCenterX(), 0.01);
        // it covers its cell and is clipped to it
        assertEquals(4, photo.getScaleX(), 0.01);
        assertTrue(photo.containsPoint(45, 45));
        // Scaled to 200 wide around x = 90 the photo would reach x = 190, so a miss at x = 150,
        // beyond the cell's right edge at 140, shows the clipping.
        assertFalse(photo.containsPoint(150, 140));
    }
}
