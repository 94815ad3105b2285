/*
 * Persists the selected brush's highlighted drawable id in a private preference file whose name
 * and key are both "selection".
 */
package com.km.drawonphotolib.brushstyles;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.photo.mixer.R;

public class PreferenceUtil {
	private static final String EXTRA_CURRENT_BRUSH_SELECTION = "selection";

	public static void setCurrentSelectionDrawable(Context context,int selection) {
		SharedPreferences prefs = context.getSharedPreferences(EXTRA_CURRENT_BRUSH_SELECTION, Context.MODE_PRIVATE);
		// commit() writes synchronously before it returns.
		prefs.edit().putInt(EXTRA_CURRENT_BRUSH_SELECTION, selection).commit();
	}

	public static int getCurrentSelectionDrawable(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(EXTRA_CURRENT_BRUSH_SELECTION, Context.MODE_PRIVATE);
		// With nothing saved it returns SELECTED_STATE1[0], so the first brush of menu 1 shows as
		// selected.
		return prefs.getInt(EXTRA_CURRENT_BRUSH_SELECTION,R.drawable.draw_on_photo_lib_btn_brush_11_selected);
	}
}
