/*
 * A smoke test that runs every listed brush, in each constructor form listed, through a synthetic
 * DOWN, five MOVEs and an UP. It then checks that the brush left at least one non-transparent
 * pixel on a blank 200x200 bitmap. Each brush is set to red and size 12 first, and a failure names
 * the brush class in its message. Native graphics mode makes canvas drawing produce real pixels
 * for getPixel to read.
 */
package com.km.drawonphotolib.brushes;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushesTest {

	/**
	 * The bitmap side, also passed to constructors that take a width and height, so those brushes
	 * work on the same area they are drawn into.
	 */
	private static final int SIZE = 200;

	/** Every brush the views make draws pixels from a DOWN-MOVE-UP sequence. */
	@Test
	public void everyBrushDrawsAStroke() {
		Context context = RuntimeEnvironment.getApplication();
		// Constructors that take (SIZE, SIZE) or a context appear next to the no-argument forms of
		// the same class, so both paths are exercised.
		DrawingObject[] brushes = {
				new AirBrush(),
				new BasicBrush(),
				new BitmapBrush(context),
				new BlurBrush(SIZE, SIZE),
				new BlurBrush(),
				new ChalkBrush(),
				new CircleBrush(SIZE, SIZE),
				new ContextBrush(context),
				new CrayonBrush(),
				new DashBrush(),
				new DashedBrush(),
				new DotBrush(),
				new DottedBrush(),
				new DrawingBrush(),
				new EmbossBrush(),
				new FeltBrush(),
				new FlatBrush(),
				new FurBrush(SIZE, SIZE),
				new GlowBrush(),
				new GradientBrush(SIZE, SIZE),
				new HighlighterBrush(),
				new ImageBrush(context),
				new InkBrush(),
				new MarkerBrush(),
				new MosaicBrush(SIZE, SIZE),
				new NeonBrush(),
				new OpacityBrush(),
				new PatternBrush(SIZE, SIZE),
				new PatternBrush(),
				new PenBrush(),
				new PencilBrush(),
				new PhotoBrush(),
				new PixelBrush(),
				new RectBrush(SIZE, SIZE),
				new ResourceBrush(context),
				new RibbonBrush(),
				new RoughBrush(),
				new RoundBrush(),
				new ScatterBrush(SIZE, SIZE),
				new ScribbleBrush(),
				new ShadeBrush(),
				new ShadowBrush(),
				new ShapeBrush(),
				new SketchBrush(SIZE, SIZE),
				new SketchBrush(),
				new SmoothBrush(),
				new SoftBrush(),
				new SolidBrush(),
				new SprayBrush(SIZE, SIZE),
				new SprayBrush(),
				new SquareBrush(),
				new StampBrush(context),
				new StampBrush(),
				new StarBrush(),
				new TextBrush(),
				new TextureBrush(),
				new ThickBrush(),
				new ThinBrush(),
				new WaterBrush(),
				new WebBrush(SIZE, SIZE),
				new WebBrush() };
		for (DrawingObject brush : brushes) {
			// Red is fully opaque, so any pixel a brush paints in it has non-zero alpha.
			brush.setColor(Color.RED);
			brush.setSize(12);
			assertTrue(brush.getClass().getSimpleName() + " drew nothing", strokeDrawsPixels(brush));
		}
	}

	private static boolean strokeDrawsPixels(DrawingObject brush) {
		// Every event shares down time t. Each MOVE advances the event time by 16 ms, and the UP
		// comes 16 ms after the last MOVE.
		long t = SystemClock.uptimeMillis();
		// Together with DOWN at (20,20) and UP at (175,170), every point lies inside the 200x200
		// bitmap, so the stroke falls within the drawn area.
		float[][] moves = { { 30, 30 }, { 70, 50 }, { 110, 90 }, { 150, 100 }, { 170, 160 } };
		brush.handleTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		for (float[] m : moves) {
			brush.handleTouch(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, m[0], m[1], 0));
		}
		brush.handleTouch(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 175, 170, 0));
		// A new ARGB_8888 bitmap starts fully transparent, so any pixel with non-zero alpha came
		// from the brush.
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		brush.draw(new Canvas(bitmap));
		// The scan returns at the first drawn pixel; all 40,000 pixels are read only for a brush
		// that drew nothing.
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
					return true;
				}
			}
		}
		return false;
	}
}
