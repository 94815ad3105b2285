/*
 * Logs at error level, tagged with the class's simple name, skipping null messages.
 */
package com.km.photo.mixer.photocollagebuilder.bean;

import android.util.Log;

public class Logger {

    public static final boolean LOGGING = true;
    public static void writeLog(Class<?> tag, String message) {
        String TAG = tag.getSimpleName();
        if ((null != TAG) && (null != message) && LOGGING) {
            Log.e(TAG, message);
        }
    }
}
