package com.km.photo.mixer.textart;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The text art screen's saved choices, in the default preferences: the text colour (under
 * "color_2", which the screen reads as its starting colour), the shadow colour and the font row.
 */
public class PreferenceUtil {

	private static final String KEY_COLOR = "color_2";
	private static final String KEY_SHADOW_COLOR = "shadow_color";
	private static final String KEY_FONT_POSITION = "font_face_position";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getColor(Context context) {
		return prefs(context).getInt(KEY_COLOR, 0xFFFFFFFF);
	}

	public static void setColor(Context context, int color) {
		prefs(context).edit().putInt(KEY_COLOR, color).apply();
	}

	public static int getShadowColor(Context context) {
		return prefs(context).getInt(KEY_SHADOW_COLOR, 0xFF00FF00);
	}

	public static void setShadowColor(Context context, int color) {
		prefs(context).edit().putInt(KEY_SHADOW_COLOR, color).apply();
	}

	public static int getFontFaceSpinnerPosition(Context context) {
		return prefs(context).getInt(KEY_FONT_POSITION, 0);
	}
}
