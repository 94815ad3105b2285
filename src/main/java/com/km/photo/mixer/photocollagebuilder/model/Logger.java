/*
 * Logs an error tagged with the class's simple name, skipping null messages.
 */
package com.km.photo.mixer.photocollagebuilder.model;

import android.util.Log;

public class Logger {

	public static void logError(Class<?> theClass, String message) {
		String className = theClass.getSimpleName();
		if (message!=null) Log.e(className, message);
	}

}
