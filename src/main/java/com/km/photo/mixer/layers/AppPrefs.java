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

    /** The brush size the frame editors start with. */
    public static int getBrushSize(Context context) {
        return prefs(context).getInt("brush_size", 10);
    }

    /** The text tool's last text, colour, style and size. */
    public static void setSavedText(Context context, String text) {
        prefs(context).edit().putString("saved_text", text).apply();
    }

    public static void setSavedColor(Context context, int color) {
        prefs(context).edit().putInt("saved_color", color).apply();
    }

    public static void setSavedStyle(Context context, int style) {
        prefs(context).edit().putInt("saved_style", style).apply();
    }

    public static void setSavedSize(Context context, int size) {
        prefs(context).edit().putInt("saved_size", size).apply();
    }

    public static void setAdTag(Context context, String tag) {
        prefs(context).edit().putString("ad_tag", tag).apply();
    }

    public static void setLastIndex(Context context, int index) {
        prefs(context).edit().putInt("last_index", index).apply();
    }

    public static void setRunCount(Context context, int count) {
        prefs(context).edit().putInt("run_count", count).apply();
    }

    public static void setRateCount(Context context, int count) {
        prefs(context).edit().putInt("rate_count", count).apply();
    }

    public static boolean isBusy(Context context) {
        return prefs(context).getBoolean("busy", false);
    }

    public static void setBusy(Context context, boolean busy) {
        prefs(context).edit().putBoolean("busy", busy).apply();
    }

    /** Half the side of the square a new transparent area of the photo collage editor takes. */
    public static int getAreaRadius(Context context) {
        return prefs(context).getInt("area_radius", 0);
    }

    public static void setAreaRadius(Context context, int radius) {
        prefs(context).edit().putInt("area_radius", radius).apply();
    }
}
