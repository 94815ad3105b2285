package com.km.photo.mixer.layers;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether an app is installed (the editors prefer Google Photos as the picker when it is).
 */
public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
