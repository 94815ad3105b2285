package com.km.photo.mixer.layers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: launch count, first launch, the purchase found by the store query, and
 * whether a save is under way.
 */
public class AppPrefs {

    private static final String PREFS_NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt("launch_count", 0);
    }

    public static boolean isFirstLaunch(Context context) {
        return prefs(context).getBoolean("first_launch", true);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        prefs(context).edit().putBoolean("first_launch", firstLaunch).apply();
    }

    public static boolean isPurchased(Context context) {
        return prefs(context).getBoolean("purchased", false);
    }

    public static void setPurchased(Context context, boolean purchased) {
        prefs(context).edit().putBoolean("purchased", purchased).apply();
    }

    /** Whether the user chose the system gallery over Google Photos as the photo picker. */
    public static boolean isDefaultGallerySelected(Context context) {
        return prefs(context).getBoolean("default_gallery", false);
    }

    public static boolean isBusy(Context context) {
        return prefs(context).getBoolean("busy", false);
    }

    public static void setBusy(Context context, boolean busy) {
        prefs(context).edit().putBoolean("busy", busy).apply();
    }
}
