/*
 * Holds app-wide state and constants in static fields. These are the original and resulting
 * bitmaps and a rotation value that any code can read or replace, effect type codes numbered 201
 * to 208, a file suffix, an intent extra key, and polygon point data.
 */
package com.km.photo.mixer.photomirror;

import android.graphics.Bitmap;

public class ConstantPhotoMirror {

	public static Bitmap mBmpOriginalImage = null;
	public static Bitmap mBmpResultantImage = null;
	public static final String FILE_EXTENSION = ".png";
	public static final String EXTRA_IMAGE_URI = "imageuri";

	public static float mBmpRotationValue = 0.0f;
	
	public static int EFFECT_TYPE_BLACK_WHITE = 201;
	public static int EFFECT_TYPE_OLD_PHOTO = 202;
	public static int EFFECT_TYPE_SEPIA = 203;
	public static int EFFECT_TYPE_ORIGINAL = 204;
	public static int EFFECT_TYPE_LOMO_FI = 205;
	
	public static int EFFECT_TYPE_EARLY_BIRD = 206;
	public static int EFFECT_TYPE_AMARO = 207;
	public static int EFFECT_TYPE_REGULAR_BLUR = 208;
	
	/**
	 * One shape of four triangles, each a list of x,y points. All four meet at (360, 336) and
	 * together cover the rectangle from (2, 0) to (716, 674).
	 */
	public static final float[][][][] PATH_ARRAY_FRAME_IRREGULAR = new float[][][][] { 
		{	{ { 2.000000f, 0.000000f }, { 360.000000f, 336.000000f },{ 2.000000f, 674.000000f } },
			{ { 2.000000f, 0.000000f }, { 716.000000f, 0.000000f }, {360.000000f, 336.000000f } },
			{ { 716.000000f, 0.000000f }, { 716.000000f, 674.000000f }, {360.000000f, 336.000000f } } ,
			{ { 360.000000f, 336.000000f }, {2.000000f, 674.000000f  }, {716.000000f, 674.000000f  } } }
   	};
	
	/**
	 * Unlike the other data this is an instance field; its single entry holds four x,y points.
	 */
	public final float[][][] ARRAY_IRREGULAR_ADD_BUTTON = new float[][][] { 
			{ { 140.000000f, 356.000000f }, { 360.000000f, 153.000000f }, { 590.000000f, 351.000000f }, { 371.000000f, 564.000000f } } 
	};
	
}
