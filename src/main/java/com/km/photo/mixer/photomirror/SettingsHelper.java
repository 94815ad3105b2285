package com.km.photo.mixer.photomirror;

import android.content.Context;

/**
 * Keeps the mirror screen's setting in the app's preferences.
 */
public class SettingsHelper {
    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_SETTING = "mirror_setting";

    public static void saveSetting(Context context, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_SETTING, value).apply();
    }
}
