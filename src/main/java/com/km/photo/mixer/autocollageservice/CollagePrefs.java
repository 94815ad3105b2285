/*
 * Stores collage settings in the app's private SharedPreferences file, named after the app_name
 * string resource. Per-collage values use the collage key plus a suffix, "index" or "texture", so
 * one key maps to two entries. Lists are saved as one comma-joined string and split back with
 * StringTokenizer. Every write commits synchronously, and reads return -1, false or null when
 * nothing was stored.
 */
package com.km.photo.mixer.autocollageservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.photo.mixer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CollagePrefs {

    /**
     * Global flag, not tied to any collage key.
     */
    private static String notificationSetKey = "isCollageNotificationSet";

    /*
     * 获取指定list
     * */
    public static ArrayList<String> getStoredList(Context context, String key) {
        SharedPreferences savedState = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Null when the list was never saved, and the method then returns null rather than an
        // empty list.
        String temp = savedState.getString(key, null);
        ArrayList<String> t = null;
        if (temp != null) {
            // StringTokenizer skips empty tokens, so empty items vanish, and an item containing a
            // comma comes back as two.
            StringTokenizer str = new StringTokenizer(temp, ",");
            t = new ArrayList<String>();
            while (str.hasMoreTokens()) {
                t.add(str.nextToken());
            }
        }
        return t;
    }

    /*
     *获取指定储存位置
     * */
    public static int getIndex(Context context, String key) {
        SharedPreferences savedState = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Same key+"index" form that saveIndex writes.
        return savedState.getInt(key + "index", -1);
    }

    /*
     * 获取通知
     * */
    public static boolean isNotificationSet(Context context) {
        SharedPreferences savedState = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return savedState.getBoolean(notificationSetKey, false);
    }

    /*
     * 获取最后一次通知
     * */
    public static long getLastNotification(Context context) {
        SharedPreferences savedState = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // -1 means no notification time has been stored.
        return savedState.getLong("lastnotification", -1);
    }

    /*
     * 获取材质
     * */
    public static int getTexture(Context c, String key) {
        SharedPreferences savedState = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
        // -1 means no texture was saved for this key.
        return savedState.getInt(key + "texture", -1);
    }

    /*
     * 判断是否过期
     * */
    public static boolean isExpired(long time, int days) {
        // Expires after days−1 whole days; e.g. days = 7 expires once more than 518,400,000 ms (6
        // days) have passed, and days = 1 expires after any positive elapsed time.
        return System.currentTimeMillis() - time > (days - 1) * 86400000L;
    }

    /*
     * 保存个列表
     * */
    public static void saveStoredList(Context context, String key, List<String> list) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        // The list must be non-empty, because get(0) throws on an empty list.
        String temp = list.get(0);
        for (int i = 1; i < list.size(); i++) {
            temp += "," + list.get(i);
        }

        edit.putString(key, temp);
        // commit writes synchronously on the calling thread.
        edit.commit();
    }

    /*
     * 保存位置
     * */
    public static void saveIndex(Context context, String key, int index) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        // Pairs with getIndex through the same suffixed key.
        edit.putInt(key + "index", index);
        edit.commit();
    }

    /*
     * 设置通知true or false
     * */
    public static void setNotificationSet(Context context, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        edit.putBoolean(notificationSetKey, value);
        edit.commit();
    }

    /*
     *保存最后一次通知
     **/
    public static void setLastNotification(Context context, long value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        edit.putLong("lastnotification", value);
        edit.commit();
    }

    /*
     *保存材质
     **/
    public static void saveTexture(Context context, String key, int index) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        // Pairs with getTexture through the key+"texture" entry.
        edit.putInt(key + "texture", index);
        edit.commit();
    }
}
