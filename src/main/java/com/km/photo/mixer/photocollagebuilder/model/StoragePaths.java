/*
 * Builds three directory path strings once, when the class is first loaded: thumbnails under the
 * app's external Pictures folder named by app_name, and Cut and Output folders under external
 * storage.
 */
package com.km.photo.mixer.photocollagebuilder.model;

import android.os.Environment;

import com.km.photo.mixer.ApplicationController;
import com.km.photo.mixer.R;

import java.io.File;

public class StoragePaths {
	/**
	 * ApplicationController.getInstance must already return a live instance when this class first
	 * loads.
	 */
	public final static String thumbnailDir = ApplicationController.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator +ApplicationController.getInstance().getString(R.string.app_name) + File.separator + ".thumbnails";
	public static final String cutDir= Environment.getExternalStorageDirectory() + File.separator +"dexati"+ File.separator +"ReplaceBackground" + File.separator + "Cut";
	public static final String outputDir= Environment.getExternalStorageDirectory() + File.separator +"dexati"+ File.separator +"ReplaceBackground" + File.separator + "Output";

}
