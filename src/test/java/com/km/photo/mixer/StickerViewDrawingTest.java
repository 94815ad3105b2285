package com.km.photo.mixer;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewDrawingTest {

	/** The brush StickerActivity sets up before any choice draws a stroke in the view. */
	@Test
	public void defaultBrushDrawsWithoutAChoice() {
		DrawingBrush brush = new DrawingBrush();
		brush.setColor(Color.RED);
		brush.setSize(15);
		brush.setHardness(15f);
		brush.setStyle(BrushStyles.DRAWING);
		brush.setOpacity(Color.alpha(Color.RED));
		assertTrue(strokeDrawsPixels(brush));
	}

	/** Every item of the brush menu (styles 0 to 17) starts a stroke the view draws. */
	@Test
	public void everyMenuStyleDrawsAStroke() {
		for (int style = 0; style < 18; style++) {
			DrawingBrush brush = new DrawingBrush();
			brush.setColor(Color.BLUE);
			brush.setSize(12);
			brush.setStyle(style);
			assertTrue("style " + style + " drew nothing", strokeDrawsPixels(brush));
		}
	}

	private static boolean strokeDrawsPixels(DrawingBrush brush) {
		StickerView view = new StickerView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 200, 200);
		view.setFreHandDrawMode(true);
		view.setDrawingObject(brush);
		long t = SystemClock.uptimeMillis();
		// The handed object itself takes the events up to the first ACTION_UP (a tap in the
		// corner here); the stroke after it is the one the view makes from the style.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 8, MotionEvent.ACTION_UP, 2, 2, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_MOVE, 130, 120, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 48, MotionEvent.ACTION_MOVE, 160, 150, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 64, MotionEvent.ACTION_UP, 180, 180, 0));
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int background = bitmap.getPixel(199, 0);
		for (int x = 60; x < 200; x++) {
			for (int y = 60; y < 200; y++) {
				if (bitmap.getPixel(x, y) != background) {
					return true;
				}
			}
		}
		return false;
	}
}
