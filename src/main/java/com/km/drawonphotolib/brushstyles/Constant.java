/*
 * Holds three brush menus as parallel arrays: for group n, index i of BASIC_BRUSHn,
 * SELECTED_STATEn and BRUSH_EFFECT_NAME_n describe the same brush, as its normal icon, its
 * highlighted icon and its label. UtilUIEffectMenu relies on this alignment, swapping
 * BASIC_BRUSHn[i] for SELECTED_STATEn[i] when item i is tapped and storing that selected id.
 */
package com.km.drawonphotolib.brushstyles;

import com.km.photo.mixer.R;

public class Constant  {

	/**
	 * Index 0 holds brush 11 rather than brush 1; its selected form, SELECTED_STATE1[0], is
	 * PreferenceUtil's default, so this item starts highlighted.
	 */
	public static final int[] BASIC_BRUSH1 = {
			R.drawable.draw_on_photo_lib_btn_brush_11_normal,
			R.drawable.draw_on_photo_lib_btn_brush_1_normal,
			R.drawable.draw_on_photo_lib_btn_brush_2_normal,
			R.drawable.draw_on_photo_lib_btn_brush_3_normal,
			R.drawable.draw_on_photo_lib_btn_brush_4_normal,
			R.drawable.draw_on_photo_lib_btn_brush_5_normal };
	
	/**
	 * Must keep the same order and length as BASIC_BRUSH1, because changing one without the other
	 * highlights the wrong icon.
	 */
	public static final int[] SELECTED_STATE1 = {
			R.drawable.draw_on_photo_lib_btn_brush_11_selected,
			R.drawable.draw_on_photo_lib_btn_brush_1_selected,
			R.drawable.draw_on_photo_lib_btn_brush_2_selected,
			R.drawable.draw_on_photo_lib_btn_brush_3_selected,
			R.drawable.draw_on_photo_lib_btn_brush_4_selected,
			R.drawable.draw_on_photo_lib_btn_brush_5_selected };

	public static final int[] BASIC_BRUSH2 = {
			R.drawable.draw_on_photo_lib_btn_brush_6_normal,
			R.drawable.draw_on_photo_lib_btn_brush_7_normal,
			R.drawable.draw_on_photo_lib_btn_brush_8_normal,
			R.drawable.draw_on_photo_lib_btn_brush_9_normal,
			R.drawable.draw_on_photo_lib_btn_brush_10_normal,
			R.drawable.draw_on_photo_lib_btn_brush_12_normal };

	public static final int[] SELECTED_STATE2 = {
			R.drawable.draw_on_photo_lib_btn_brush_6_selected,
			R.drawable.draw_on_photo_lib_btn_brush_7_selected,
			R.drawable.draw_on_photo_lib_btn_brush_8_selected,
			R.drawable.draw_on_photo_lib_btn_brush_9_selected,
			R.drawable.draw_on_photo_lib_btn_brush_10_selected,
			R.drawable.draw_on_photo_lib_btn_brush_12_selected };

	/**
	 * Not in numeric order (brush 14 sits fifth), and SELECTED_STATE3 and BRUSH_EFFECT_NAME_3
	 * follow that same order.
	 */
	public static final int[] BASIC_BRUSH3 = {
			R.drawable.draw_on_photo_lib_btn_brush_13_normal,
			R.drawable.draw_on_photo_lib_btn_brush_15_normal,
			R.drawable.draw_on_photo_lib_btn_brush_16_normal,
			R.drawable.draw_on_photo_lib_btn_brush_17_normal,
			R.drawable.draw_on_photo_lib_btn_brush_14_normal,
			R.drawable.draw_on_photo_lib_btn_brush_18_normal 
	};

	public static final int[] SELECTED_STATE3 = {
			R.drawable.draw_on_photo_lib_btn_brush_13_selected,
			R.drawable.draw_on_photo_lib_btn_brush_15_selected,
			R.drawable.draw_on_photo_lib_btn_brush_16_selected,
			R.drawable.draw_on_photo_lib_btn_brush_17_selected,
			R.drawable.draw_on_photo_lib_btn_brush_14_selected,
			R.drawable.draw_on_photo_lib_btn_brush_18_selected
			};
	
	/**
	 * Labels line up by index with BASIC_BRUSH1, so "Dash" names brush 11 at index 0.
	 */
	public static final String [] BRUSH_EFFECT_NAME_1={
       "Dash","Normal","Blur","Alpha","Glow","Soft",
	};
	
	public static final String [] BRUSH_EFFECT_NAME_2={
			"StarLine","Candy","Neon","RainBow","TriangleLine","Line"	
	};
	
	public static final String [] BRUSH_EFFECT_NAME_3={
		"DropShadow","Ink","Star","Heart","Triangle","Circle"	
	};
	
	public static final String  FILE_EXTENSION="png";
	public static final String  EXTRA_IMAGE_PATH = "imagepath";
}
