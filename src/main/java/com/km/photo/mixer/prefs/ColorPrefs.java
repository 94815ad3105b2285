package com.km.photo.mixer.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.km.photo.mixer.R;

public class ColorPrefs {

    /**
     * Get current color stored in preferences.
     *
     * @param context
     *            This Activity Context
     * @return color
     *            Current color in preferences.
     */
    public static int getColor(Context context) {
        // The preferences file is named after the app_name string, so changing that string's value
        // opens a new, empty file and the color falls back to red.
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        int color = pref.getInt("setColor", Color.RED);
        return color;
    }

    /**
     * Set color to preferences.
     *
     * @param context
     *            This Activity Context
     * @param color
     *            Set a color to preferences.
     */
    public static void setColor(Context context, int color) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // commit() writes synchronously, so this call blocks until the value is saved.
        pref.edit().putInt("setColor", color).commit();
    }
}
