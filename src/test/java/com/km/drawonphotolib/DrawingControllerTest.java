/*
 * Robolectric tests of the drawing panel that DrawingController places in DrawScreen's
 * colorRelative layout. They check that the panel shows when the screen starts, and that a swatch
 * tap stores the colour in ColorPrefs and reaches the colour listener. They also check that a
 * brush preset tap hands a DrawingObject to the brush listener and closes the panel, and that a
 * newly made controller sees a panel already on screen and can dismiss it. The screen field is
 * shared so the @After step can take down any panel still showing.
 */
package com.km.drawonphotolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.brushstyles.BrushPreset;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushChangeListener;
import com.km.photo.mixer.DrawScreen;
import com.km.photo.mixer.R;
import com.km.photo.mixer.prefs.ColorPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingControllerTest {

	private DrawScreen screen;
	private int pickedColor;
	private Object handed;

	@After
	public void takeDownPanel() {
		// The null check covers a test that failed before its screen was created; a controller
		// built with null listeners is enough to dismiss the panel, as the third test shows.
		if (screen != null) {
			new DrawingController(screen, 0, true, null, null, null).dismiss();
		}
	}

	/** DrawScreen puts the panel into colorRelative, and a colour picked there is kept in ColorPrefs. */
	@Test
	public void drawScreenShowsThePanelAndKeepsThePickedColour() {
		screen = Robolectric.setupActivity(DrawScreen.class);
		RelativeLayout colorLayout = (RelativeLayout) screen.findViewById(R.id.colorRelative);
		// The single child is the panel the screen put there while starting.
		assertEquals(1, colorLayout.getChildCount());
		assertTrue(screen.drawManager.isShowing());

		// The swatch at index 2 in the colour row is the one expected to store this red.
		View red = swatches(colorLayout.getChildAt(0)).getChildAt(2);
		red.performClick();

		assertEquals(0xFFE53935, ColorPrefs.getColor(screen));
	}

	/** The colour and brush picked in the panel reach the editor's listeners; the brush closes it. */
	@Test
	public void panelHandsTheChosenBrushAndColourToTheListener() {
		screen = Robolectric.setupActivity(DrawScreen.class);
		// Takes down the screen's own panel, so the panel added below is the only child of
		// colorLayout.
		screen.drawManager.dismiss();
		DrawingController controller = new DrawingController(screen, 0xFF000000, true,
				new DrawingController.OnColorChangeListener() {
					@Override
					public void onColorChanged(DrawingController c, int color) {
						pickedColor = color;
					}

					@Override
					public void onDismissed(DrawingController c) {
					}
				}, new OnBrushChangeListener() {
					@Override
					public void onBrushChanged(Object drawingObject) {
						handed = drawingObject;
					}
				}, null);
		View panel = controller.getView();
		RelativeLayout colorLayout = (RelativeLayout) screen.findViewById(R.id.colorRelative);
		// The test attaches the panel itself, so the zero child count at the end shows that
		// dismissing removes it from its parent.
		colorLayout.addView(panel);
		controller.show();

		// Swatch 7 is tapped before the neon preset, because the brush handed over is expected to
		// carry the colour picked just before it.
		swatches(panel).getChildAt(7).performClick();
		panel.findViewById(BrushPreset.ID_NEON).performClick();

		assertEquals(0xFF1E88E5, pickedColor);
		DrawingObject brush = (DrawingObject) handed;
		assertEquals(BrushStyles.NEON, brush.getStyle());
		assertEquals(0xFF1E88E5, brush.getColor());
		// 15 is the size the neon preset is expected to give its brush.
		assertEquals(15, brush.getSize());
		assertFalse(controller.isShowing());
		assertEquals(0, colorLayout.getChildCount());
	}

	/** The editors make a new controller per toggle: a fresh one sees the panel and takes it down. */
	@Test
	public void aFreshControllerDismissesThePanelOnScreen() {
		screen = Robolectric.setupActivity(DrawScreen.class);
		RelativeLayout colorLayout = (RelativeLayout) screen.findViewById(R.id.colorRelative);

		// This controller never had show called, yet it reports the screen's panel as showing, so
		// the shown state follows what is on screen rather than the instance.
		DrawingController next = new DrawingController(screen, 0, true, null, null, null);
		assertTrue(next.isShowing());
		next.dismiss();

		assertEquals(0, colorLayout.getChildCount());
		// Once the panel is dismissed, a further new controller finds nothing showing.
		assertFalse(new DrawingController(screen, 0, true, null, null, null).isShowing());
	}

	private static LinearLayout swatches(View panel) {
		// Callers pick swatches from this row by child index.
		return (LinearLayout) panel.findViewById(R.id.draw_on_photo_lib_colors);
	}
}
