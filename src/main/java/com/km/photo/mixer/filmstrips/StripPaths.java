package com.km.photo.mixer.filmstrips;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the film strip screen.
 */
public class StripPaths {

	public static String workPath = Environment.getExternalStorageDirectory() + File.separator
			+ "samplestudio" + File.separator + "filmstrip" + File.separator + "work";
	public static String imagePath = Environment.getExternalStorageDirectory() + File.separator
			+ "samplestudio" + File.separator + "filmstrip" + File.separator + "images";
}
