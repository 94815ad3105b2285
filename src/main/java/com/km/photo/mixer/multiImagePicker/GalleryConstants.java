package com.km.photo.mixer.multiImagePicker;

/**
 * Extra keys of the gallery picker, {@link GalleryActivity}.
 */
public class GalleryConstants {
	/** Title text of the picker (String). */
	public static final String EXTRA_TITLE = "title";
	/** Whether stickers are offered beside the photos (boolean). */
	public static final String EXTRA_SHOW_STICKERS = "show_stickers";
	/** Whether a camera shot is offered (boolean). */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** Whether ads are shown (boolean). */
	public static final String EXTRA_SHOW_ADS = "show_ads";
	/** Drawable of the done button (int). */
	public static final String EXTRA_DONE_ICON = "done_icon";
	/** true: several photos are picked and handed on with the done button; false: one tap picks one photo. */
	public static final String EXTRA_SHOW_DONE_BUTTON = "multi_selection";
	/** Most photos that can be picked with the done button (int, default 3). */
	public static final String EXTRA_MAX_COUNT = "max";
}
