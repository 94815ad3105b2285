/*
 * Full-screen drawing screen. onCreate sets the layout, registers a one-shot layout listener and
 * then calls setupDrawView, which builds a DrawingController and puts its view into the
 * colorRelative container. Each color the controller reports is written to ColorPrefs, so the next
 * controller built here starts from the last color picked.
 */
package com.km.photo.mixer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;

import com.km.drawonphotolib.DrawingController;
import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushChangeListener;
import com.km.drawonphotolib.settings.BrushParams;
import com.km.photo.mixer.prefs.ColorPrefs;

public class DrawScreen extends Activity implements OnBrushChangeListener{

	private RelativeLayout parentLayout;
	private RelativeLayout colorLayout;
	private View drawingView;
	public DrawingController drawManager;
	private BrushParams brushStyle;


	/**
	 * Builds the drawing controller from the saved color, then takes down a panel that is still
	 * on screen, or else adds its view to colorRelative. That path looks up colorRelative, so this
	 * must run after setContentView.
	 */
	public void setupDrawView() {

		drawManager = new DrawingController(this, ColorPrefs.getColor(this), true,new com.km.drawonphotolib.DrawingController.OnColorChangeListener() {
			@Override
			public void onColorChanged(DrawingController view, int color) {
				// Storing the color here is what makes ColorPrefs.getColor return it the next time
				// setupDrawView builds a controller.
				ColorPrefs.setColor(DrawScreen.this, color);			
			}
			@Override
			public void onDismissed(DrawingController view) {
			}
			}, this, brushStyle);

		if (drawManager.isShowing()) {

			drawManager.dismiss();
		} else {
			drawingView = drawManager.getView();
			colorLayout=((RelativeLayout) findViewById(R.id.colorRelative));
			colorLayout.addView(drawingView);
			drawManager.show();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_draw_screen);

		parentLayout=((RelativeLayout) findViewById(R.id.parent_drawing_screen));

		// The listener removes itself on its first call, so its body runs once, after the first
		// complete layout pass of parentLayout.
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// At this point the layout is complete.
						parentLayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

						// The brush is red (0xFFFF0000) at size 15 and hardness 15, and its
						// opacity is that color's alpha, 255.
						DrawingBrush drawingBrush = new DrawingBrush();
						drawingBrush.setColor(0xFFFF0000);
						drawingBrush.setSize(15);
						drawingBrush.setHardness(15.0f);
						drawingBrush.setStyle(BrushStyles.DRAWING);
						drawingBrush.setOpacity(Color.alpha(0xFFFF0000));

					}
				});
		
		// Layout only happens after onCreate returns, so the controller is already built and shown
		// before the listener above fires.
		setupDrawView();
	}

	/**
	 * Brush changes from the controller are ignored, and this screen keeps no brush state of its
	 * own.
	 */
	@Override
	public void onBrushChanged(Object obj) {
		
		
	}
	
}
