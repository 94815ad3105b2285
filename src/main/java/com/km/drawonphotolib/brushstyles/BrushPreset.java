/*
 * Defines int ids for brush styles, and every id except the default is the resource id of that
 * brush's normal-state button drawable, so a brush is named by the same number as its icon. When a
 * menu in UtilUIEffectMenu is built from Constant's BASIC_BRUSH arrays, the id passed to
 * onBrushSelect is one of these constants.
 */
package com.km.drawonphotolib.brushstyles;

import com.km.photo.mixer.R;

public class BrushPreset {

    /**
     * Set to -1 rather than to a drawable id, so it stays apart from every icon-based id below.
     */
    public static final int	ID_DEFAULT_BRUSH		=	-1;

    public static final int ID_BASIC_1 				=	R.drawable.draw_on_photo_lib_btn_brush_1_normal;

    public static final int ID_BASIC_2 				=	R.drawable.draw_on_photo_lib_btn_brush_2_normal;

    public static final int ID_BASIC_3 				=	R.drawable.draw_on_photo_lib_btn_brush_3_normal;

    public static final int ID_BASIC_4 				=	R.drawable.draw_on_photo_lib_btn_brush_4_normal;

    public static final int ID_BASIC_5 				=	R.drawable.draw_on_photo_lib_btn_brush_5_normal;

    public static final int ID_SPECIAL_2 			=	R.drawable.draw_on_photo_lib_btn_brush_6_normal;

    public static final int ID_GRADIENT 			=	R.drawable.draw_on_photo_lib_btn_brush_7_normal;

    public static final int ID_NEON 				=	R.drawable.draw_on_photo_lib_btn_brush_8_normal;

    public static final int ID_RAINBOW 				=	R.drawable.draw_on_photo_lib_btn_brush_9_normal;

    public static final int ID_TRIANGLE 			=	R.drawable.draw_on_photo_lib_btn_brush_10_normal;

    /**
     * Its drawable is BASIC_BRUSH1[0], and that icon's selected form is the value PreferenceUtil
     * returns when nothing has been saved.
     */
    public static final int ID_DASH 				=	R.drawable.draw_on_photo_lib_btn_brush_11_normal;

    public static final int ID_THICK_BRUSH 			=	R.drawable.draw_on_photo_lib_btn_brush_12_normal;

    public static final int ID_SLICED_BRUSH 		=	R.drawable.draw_on_photo_lib_btn_brush_13_normal;

    public static final int ID_TRIANGLE_RANDOM  	=	R.drawable.draw_on_photo_lib_btn_brush_14_normal;

    public static final int ID_MULTIPLE_STROKE_BRUSH  =   R.drawable.draw_on_photo_lib_btn_brush_15_normal;

    public static final int ID_STAR   			    =	R.drawable.draw_on_photo_lib_btn_brush_16_normal;

    public static final int ID_HEART   				=	R.drawable.draw_on_photo_lib_btn_brush_17_normal;

    public static final int ID_CIRCLE   			=	R.drawable.draw_on_photo_lib_btn_brush_18_normal;
}
