/*
 * Gathers app-wide constants: intent extra keys, folder paths under external storage, drawable id
 * tables for textures and effects, and rectangle tables for collage frame layouts.
 * getArrayForLayout maps a frame drawable id to that layout's row of piece rectangles in the
 * frame2 to frame6 tables. The two static lists are shared mutable state that starts empty.
 */
package com.km.photo.mixer;

import android.os.Environment;

import com.km.photo.mixer.stickers.CategoryItem;
import com.km.photo.mixer.stickers.SubCategoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Constant {

	public static final String TITLE_KEY = "titleKey";
	/**
	 * Built once when the class loads, from the external storage root; unlike TEMP it has no
	 * trailing separator, so a file name must be joined with File.separator.
	 */
	public static final String CUT = Environment.getExternalStorageDirectory()
			+ File.separator + "samplestudio" + File.separator + "PhotoBlendCollage"
			+ File.separator + "Cut";

	/**
	 * Static and mutable, so every user of Constant sees the same list for the life of the
	 * process.
	 */
	public static ArrayList<CategoryItem> mStickerCategoryList = new ArrayList<CategoryItem>();
	/**
	 * Each element is a map from a string key to a list of sub-category items.
	 */
	public static ArrayList<HashMap<String, ArrayList<SubCategoryItem>>> subCategoryValue = new ArrayList<HashMap<String, ArrayList<SubCategoryItem>>>();

	/**
	 * Sits under the public DCIM directory rather than the app's samplestudio folder used by CUT
	 * and TEMP.
	 */
	public static final String EFFECTS = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			+ File.separator + "Effects";
	/**
	 * Intent extra keys; sender and receiver must use the same string for a value to be found.
	 */
	public static final String EXTRA_INPUT_PATH = "inputpath";
	public static final String EXTRA_OUT_BITMAP_CHANGED = "bitmapchanged";
	public static final String TEMP = Environment.getExternalStorageDirectory()
			+ File.separator + "samplestudio" + File.separator + "collagephoto"
			+ File.separator + "cache" + File.separator;
	public static final String EXTRA_OUTPUT = "savepath";

	public static final String FILE_EXTENSION = ".png";

	/**
	 * Eight texture drawable ids; a position in this array selects the texture, so reordering
	 * changes which texture an index means.
	 */
	public static final int[] textures_resources = { R.drawable.texture1,
			R.drawable.texture2, R.drawable.text_kid_1, R.drawable.text_kid_4,
			R.drawable.text_kid_5, R.drawable.texture_6, R.drawable.texture7,
			R.drawable.texture8 };

	/**
	 * Twelve square texture ids, kept apart from textures_resources so the two lists can differ in
	 * size and content.
	 */
	public static final int[] textures_resources_Mirror = { R.drawable.tex_sq_1,
			R.drawable.tex_sq_2, R.drawable.tex_sq_3, R.drawable.tex_sq_4,
			R.drawable.tex_sq_5, R.drawable.tex_sq_6, R.drawable.tex_sq_7,
			R.drawable.tex_sq_8, R.drawable.tex_sq_9, R.drawable.tex_sq_10,
			R.drawable.tex_sq_11, R.drawable.tex_sq_12 };

	/**
	 * array_index 0 - frame index array_index 1 - piece of the frame
	 * 
	 * Value index 0 - rect x 1 - rect y 2 - rect width 3 - rect height
	 * **/

	static float frame2[][][] = {
			{ { 241.5f, 165.5f, 389, 195 }, { 241.5f, 409f, 389, 230 } },
			{ { 179f, 161f, 322, 320 }, { 308.5f, 450f, 303, 273 } },
			{ { 128.5f, 235.5f, 225f, 371f }, { 353.5f, 369.5f, 225f, 371f } },
			{ { 152, 152, 306, 290 }, { 308.3f, 439f, 307, 290f } },
			{ { 152, 152.5f, 308, 295 }, { 300.4f, 445.5f, 328, 295 } },
			{ { 354.5f, 262.8f, 223, 449 }, { 125.5f, 360, 223, 427 } } };

	/**
	 * Six layouts with three pieces each; for example frame3[1][2] = {237.1, 405.5, 421, 322} is
	 * the third piece of the second layout, 421 wide and 322 high.
	 */
	static float frame3[][][] = {
			{ { 122, 165.5f, 217f, 245f },
					{ 122.5f, 436f, 228f, 280f },
					{ 368.5f, 305f, 185f, 540f } },
			{ { 125.8f, 131.5f, 209f, 203f },
					{ 357f, 131.5f, 209f, 203f },
					{ 237.1f, 405.5f, 421f, 322f } },
			{ { 244.9f, 133.9f, 470f, 252f },
					{ 122.9f, 429.4f, 248f, 305f },
					{ 366.5f, 456f, 193f, 236f } },
			{ { 120, 166.5f, 204f, 265f },
					{ 347.5f, 186f, 233f, 203f },
					{ 238, 446f, 445f, 270f } },
			{ { 110f, 145.5f, 210f, 230f },
					{ 120f, 457.5f, 210f, 230f },
					{ 360f, 255.5f, 210f, 230f } },
			{ { 240.5f, 103.80f, 440f, 178f },
					{ 240.5f, 298.9f, 440f, 178f },
					{ 240.5f, 492.1f, 440f, 178f } } };

	/**
	 * Six layouts with four pieces each; frame4[0] is a 2x2 grid of equal 182x246 pieces, its x
	 * values being 133 and 347 and its y values 157.5 and 433.5.
	 */
	static float frame4[][][] = {
			{ { 133f, 157.5f, 182f, 246f }, { 347f, 157.5f, 182f, 246f },
					{ 133f, 433.5f, 182f, 246f }, { 347f, 433.5f, 182f, 246f } },
			{ { 123.5f, 160f, 225f, 256f }, { 357.5f, 160f, 225f, 256f },
					{ 123.5f, 447f, 223f, 256f }, { 357.5f, 447f, 223f, 256f } },
			{ { 133f, 302f, 257f, 544f }, { 368.5f, 111f, 212f, 162f },
					{ 368.5f, 303f, 212f, 162f }, { 368.5f, 493f, 212f, 168f } },
			{ { 132f, 146.9f, 222f, 222f }, { 363f, 210.9f, 222f, 222f },
					{ 118f, 419.9f, 222f, 222f }, { 353f, 449.9f, 222f, 222f } },
			{ { 136f, 171f, 208f, 258f }, { 345f, 172f, 212f, 258f },
					{ 136f, 431f, 208f, 258f }, { 345f, 432f, 214f, 258f } },
			{ { 133f, 172f, 235f, 224f }, { 363f, 172.5f, 218f, 195f },
					{ 133f, 442f, 235f, 224f }, { 363f, 441.5f, 218f, 195f } } };

	/**
	 * Six layouts with five pieces each; within a layout the pieces may differ in size, as in
	 * frame5[4], where piece 3 is 289x383 and the others are smaller.
	 */
	static float frame5[][][] = {
			{ { 84.3f, 115.4f, 150f, 190f }, { 233.7f, 115.4f, 150f, 190f },
					{ 395.6f, 115.4f, 150f, 190f },
					{ 240f, 311.9f, 468f, 168f }, { 240f, 498.1f, 468f, 168f } },
			{ { 119.1f, 103.8f, 218f, 198f }, { 353, 103.8f, 218f, 198f },
					{ 236.5f, 299.3f, 216f, 198f },
					{ 127.9f, 493.1f, 216f, 198f },
					{ 361.8f, 493.1f, 216f, 198f } },
			{ { 116.5f, 129f, 216f, 244f }, { 350f, 126f, 244f, 238f },
					{ 240.5f, 346.5f, 462f, 169f },
					{ 117.5f, 519f, 217f, 148f }, { 349f, 519f, 241f, 148f } },

			{ { 121.9f, 105.9f, 213f, 176f }, { 362f, 105.9f, 213f, 176f },
					{ 240f, 288.9f, 213f, 176f }, { 119.9f, 473.9f, 213f, 176f },
					{ 360f, 473.9f, 213f, 176f } },
			{ { 91f, 105f, 158f, 180f }, { 91f, 299f, 158f, 180f },
					{ 125.5f, 496.5f, 230f, 189f }, { 324f, 204f, 289f, 383f },
					{ 358f, 496.5f, 230f, 189f } },
			{ { 80f, 90f, 160f, 160f }, { 235f, 90f, 160f, 160f },
					{ 400.5f, 90f, 160f, 160f }, { 235.5f, 270.5f, 470f, 188f },
					{ 235f, 480f, 470f, 230f } } };

	/**
	 * Six layouts with six pieces each; the piece count of every table matches the number in its
	 * name.
	 */
	static float frame6[][][] = {
			{ { 127f, 115f, 225f, 174f }, { 355, 115f, 225f, 174f },
					{ 127f, 302.5f, 225f, 174f }, { 355, 303f, 225f, 174f },
					{ 127f, 492f, 225f, 174f }, { 354.5f, 492f, 225f, 174f } },

			{ { 114f, 128, 199, 224 }, { 338, 73, 257, 114 },
					{ 338, 186, 257, 117 }, { 241, 343.5f, 462, 174 },
					{ 118.5f, 508.5f, 193, 138 },
					{ 339.5f, 510, 242, 142 } },
			{ { 126f, 110.3f, 191, 191 }, { 367f, 124f, 191, 191 },
					{ 368.5f, 298.9f, 191, 196 }, { 126f, 312f, 191, 198 },
					{ 121f, 500.6f, 191, 196 }, { 368.5f, 497f, 191, 191 } },

			{ { 95f, 97.5f, 185, 179 }, { 331.5f, 98.5f, 288, 165 },
					{ 95f, 302.5f, 185, 179 }, { 331.5f, 294.5f, 288, 165 },
					{ 95f, 500.5f, 185, 179 }, { 331.5f, 493.5f, 288, 165 } },

			{ { 241, 92, 440, 134 }, { 126.5f, 250.5f, 215, 149 },
					{ 353.5f, 250.5f, 224, 149 }, { 128, 458.5f, 215, 243 },
					{ 354.5f, 393f, 224, 112 }, { 354.5f, 522, 224, 112 } },

			{ { 110.5f, 121.2f, 198, 198 }, { 342.5f, 110.8f, 242, 187 },
					{ 110.5f, 313.2f, 198, 198 }, { 342.5f, 300.2f, 242, 187 },
					{ 110.5f, 500.8f, 198, 198 },
					{ 342.5f, 493.1f, 242, 187 } } };

	/**
	 * Paired by index with effects_resources: "Retro" goes with the sepia selector, "GrayScale"
	 * with black-and-white, and so on, so both arrays must keep the same length and order.
	 */
	public static String[] effects_names = { "Retro", "GrayScale", "Blue",
			"Green", "Red" };
	public static int[] effects_resources = { R.drawable.selector_effect_sepia,
			R.drawable.selector_effect_blackwhite,
			R.drawable.selector_effect_blue, R.drawable.selector_effect_green,
			R.drawable.selector_effect_red };

	/**
	 * Returns the piece rectangles for the layout drawn by resId: frameN_k maps to frameN[k-1],
	 * which holds N rectangles. The result is the shared static row itself, not a copy, so a
	 * caller that edits it changes the table for all later calls.
	 */
	public static float[][] getArrayForLayout(int resId) {
		float[][] arr = null;
		switch (resId) {
		// Example: R.drawable.frame3_2 returns frame3[1], three rectangles, the first of which is
		// {125.8, 131.5, 209, 203}.
		case R.drawable.frame2_1:
			arr = Constant.frame2[0];
			break;
		case R.drawable.frame2_2:
			arr = Constant.frame2[1];
			break;
		case R.drawable.frame2_3:
			arr = Constant.frame2[2];
			break;
		case R.drawable.frame2_4:
			arr = Constant.frame2[3];
			break;
		case R.drawable.frame2_5:
			arr = Constant.frame2[4];
			break;
		case R.drawable.frame2_6:
			arr = Constant.frame2[5];
			break;
		case R.drawable.frame3_1:
			arr = Constant.frame3[0];
			break;
		case R.drawable.frame3_2:
			arr = Constant.frame3[1];
			break;
		case R.drawable.frame3_3:
			arr = Constant.frame3[2];
			break;
		case R.drawable.frame3_4:
			arr = Constant.frame3[3];
			break;
		case R.drawable.frame3_5:
			arr = Constant.frame3[4];
			break;
		case R.drawable.frame3_6:
			arr = Constant.frame3[5];
			break;
		case R.drawable.frame4_1:
			arr = Constant.frame4[0];
			break;
		case R.drawable.frame4_2:
			arr = Constant.frame4[1];
			break;
		case R.drawable.frame4_3:
			arr = Constant.frame4[2];
			break;
		case R.drawable.frame4_4:
			arr = Constant.frame4[3];
			break;
		case R.drawable.frame4_5:
			arr = Constant.frame4[4];
			break;
		case R.drawable.frame4_6:
			arr = Constant.frame4[5];
			break;
		case R.drawable.frame5_1:
			arr = Constant.frame5[0];
			break;
		case R.drawable.frame5_2:
			arr = Constant.frame5[1];
			break;
		case R.drawable.frame5_3:
			arr = Constant.frame5[2];
			break;
		case R.drawable.frame5_4:
			arr = Constant.frame5[3];
			break;
		case R.drawable.frame5_5:
			arr = Constant.frame5[4];
			break;
		case R.drawable.frame5_6:
			arr = Constant.frame5[5];
			break;

		case R.drawable.frame6_1:
			arr = Constant.frame6[0];
			break;
		case R.drawable.frame6_2:
			arr = Constant.frame6[1];
			break;
		case R.drawable.frame6_3:
			arr = Constant.frame6[2];
			break;
		case R.drawable.frame6_4:
			arr = Constant.frame6[3];
			break;
		case R.drawable.frame6_5:
			arr = Constant.frame6[4];
			break;
		case R.drawable.frame6_6:
			arr = Constant.frame6[5];
			break;

		// Any id not listed here, such as a texture id, leaves arr null, so callers must check for
		// null before reading rectangles.
		default:
			break;
		}
		return arr;
	}

}
