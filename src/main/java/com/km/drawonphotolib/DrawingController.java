package com.km.drawonphotolib;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.brushstyles.BrushPreset;
import com.km.drawonphotolib.brushstyles.BrushSelectListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.Constant;
import com.km.drawonphotolib.brushstyles.OnBrushChangeListener;
import com.km.drawonphotolib.brushstyles.UtilUIEffectMenu;
import com.km.drawonphotolib.settings.BrushParams;
import com.km.photo.mixer.R;

/**
 * The drawing panel an editor puts into its R.id.colorRelative: a row of colours, the brush size
 * and the brush menu. A colour pick goes to the OnColorChangeListener; a brush, colour or size
 * pick hands a DrawingObject with the panel's style, colour and size to the
 * OnBrushChangeListener, and a brush pick closes the panel.
 *
 * The editors make a new controller each time they toggle the panel, so which panel is on
 * screen is kept for the class: isShowing() tells whether one is in the same activity, and
 * dismiss() takes it off screen (out of the layout it was added to).
 */
public class DrawingController implements BrushSelectListener {

	public interface OnColorChangeListener {
		void onColorChanged(DrawingController controller, int color);

		void onDismissed(DrawingController controller);
	}

	/** Menu item (BrushPreset id, the icon's normal drawable) to brush style. */
	private static final int[][] PRESET_STYLES = {
			{ BrushPreset.ID_BASIC_1, BrushStyles.DRAWING },
			{ BrushPreset.ID_BASIC_2, BrushStyles.BLUR },
			{ BrushPreset.ID_BASIC_3, BrushStyles.OPACITY },
			{ BrushPreset.ID_BASIC_4, BrushStyles.GLOW },
			{ BrushPreset.ID_BASIC_5, BrushStyles.SOFT },
			{ BrushPreset.ID_SPECIAL_2, BrushStyles.SCATTER },
			{ BrushPreset.ID_GRADIENT, BrushStyles.RIBBON },
			{ BrushPreset.ID_NEON, BrushStyles.NEON },
			{ BrushPreset.ID_RAINBOW, BrushStyles.GRADIENT },
			{ BrushPreset.ID_TRIANGLE, BrushStyles.SHAPE },
			{ BrushPreset.ID_DASH, BrushStyles.DASH },
			{ BrushPreset.ID_THICK_BRUSH, BrushStyles.PEN },
			{ BrushPreset.ID_SLICED_BRUSH, BrushStyles.SHADOW },
			{ BrushPreset.ID_TRIANGLE_RANDOM, BrushStyles.MARKER },
			{ BrushPreset.ID_MULTIPLE_STROKE_BRUSH, BrushStyles.FELT },
			{ BrushPreset.ID_STAR, BrushStyles.SPRAY },
			{ BrushPreset.ID_HEART, BrushStyles.STAMP },
			{ BrushPreset.ID_CIRCLE, BrushStyles.CIRCLE } };

	private static final int DEFAULT_SIZE = 15;

	/** The controller whose panel is on screen, or null. */
	private static DrawingController showing;

	private final Activity activity;
	private final boolean showBrushes;
	private OnColorChangeListener colorListener;
	private OnBrushChangeListener brushListener;

	private int color;
	private int size = DEFAULT_SIZE;
	private float hardness = DEFAULT_SIZE;
	private int opacity = 255;
	private int style = BrushStyles.DRAWING;
	private int flow;
	private int shape;

	private View view;

	/**
	 * @param color the colour to start with
	 * @param showBrushes whether the panel shows the brush menu below the colours
	 * @param params the settings of the brush last handed out, or null for the defaults
	 */
	public DrawingController(Activity activity, int color, boolean showBrushes,
			OnColorChangeListener colorListener, OnBrushChangeListener brushListener,
			BrushParams params) {
		this.activity = activity;
		this.color = color;
		this.showBrushes = showBrushes;
		this.colorListener = colorListener;
		this.brushListener = brushListener;
		if (params != null) {
			size = params.getSize();
			hardness = params.getHardness();
			opacity = params.getOpacity();
			style = params.getStyle();
			flow = params.getFlow();
			shape = params.getShape();
		}
	}

	/** Whether a panel is on screen in this controller's activity. */
	public boolean isShowing() {
		return showing != null && showing.activity == activity;
	}

	/** The panel, made on the first call; the caller adds it to its layout before show(). */
	public View getView() {
		if (view == null) {
			view = makeView();
		}
		return view;
	}

	public void show() {
		if (showing != null && showing != this) {
			showing.detach();
		}
		showing = this;
	}

	/** Takes the panel on screen (this one's or an earlier controller's) off its layout. */
	public void dismiss() {
		if (showing != null) {
			showing.detach();
			showing = null;
		}
		if (colorListener != null) {
			colorListener.onDismissed(this);
		}
	}

	/** Drops the listeners and the panel; called when the editor leaves drawing. */
	public void release() {
		if (showing == this) {
			detach();
			showing = null;
		}
		colorListener = null;
		brushListener = null;
		view = null;
	}

	private void detach() {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	private View makeView() {
		View panel = LayoutInflater.from(activity).inflate(R.layout.draw_on_photo_lib_layout_panel,
				null);
		LinearLayout colors = (LinearLayout) panel.findViewById(R.id.draw_on_photo_lib_colors);
		int swatch = (int) (40 * activity.getResources().getDisplayMetrics().density);
		TypedArray palette = activity.getResources().obtainTypedArray(R.array.draw_on_photo_lib_palette);
		for (int i = 0; i < palette.length(); i++) {
			final int c = palette.getColor(i, 0);
			View v = new View(activity);
			v.setBackgroundColor(c);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(swatch, swatch);
			lp.setMargins(4, 4, 4, 4);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onColorPicked(c);
				}
			});
			colors.addView(v, lp);
		}
		palette.recycle();

		SeekBar sizeBar = (SeekBar) panel.findViewById(R.id.draw_on_photo_lib_size);
		sizeBar.setProgress(size);
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				size = Math.max(1, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handBrush();
			}
		});

		View brushes = panel.findViewById(R.id.draw_on_photo_lib_brushes);
		if (showBrushes) {
			UtilUIEffectMenu.loadEffects1(activity,
					(LinearLayout) panel.findViewById(R.id.draw_on_photo_lib_brushes1), this,
					Constant.BASIC_BRUSH1, Constant.BRUSH_EFFECT_NAME_1);
			UtilUIEffectMenu.loadEffects2(activity,
					(LinearLayout) panel.findViewById(R.id.draw_on_photo_lib_brushes2), this,
					Constant.BASIC_BRUSH2, Constant.BRUSH_EFFECT_NAME_2);
			UtilUIEffectMenu.loadEffects3(activity,
					(LinearLayout) panel.findViewById(R.id.draw_on_photo_lib_brushes3), this,
					Constant.BASIC_BRUSH3, Constant.BRUSH_EFFECT_NAME_3);
		} else {
			brushes.setVisibility(View.GONE);
		}
		return panel;
	}

	private void onColorPicked(int c) {
		color = c;
		if (colorListener != null) {
			colorListener.onColorChanged(this, c);
		}
		handBrush();
	}

	/**
	 * From the brush menu: the normal-state drawable id of the picked item. The panel closes and
	 * the brush goes to the editor, which then makes colorRelative unclickable again.
	 */
	@Override
	public void onBrushSelect(int brushId) {
		for (int[] preset : PRESET_STYLES) {
			if (preset[0] == brushId) {
				style = preset[1];
			}
		}
		dismiss();
		handBrush();
	}

	private void handBrush() {
		if (brushListener == null) {
			return;
		}
		DrawingObject brush = new DrawingBrush();
		brush.setColor(color);
		brush.setSize(size);
		brush.setHardness(hardness);
		brush.setOpacity(opacity);
		brush.setStyle(style);
		brush.setFlow(flow);
		brush.setShape(shape);
		brushListener.onBrushChanged(brush);
	}
}
