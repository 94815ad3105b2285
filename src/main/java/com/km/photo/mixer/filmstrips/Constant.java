package com.km.photo.mixer.filmstrips;

/**
 * Values shared by the picker and the film strip.
 */
public class Constant {

	/**
	 * The border style of the strip: 111 film strip, 222 plain border, 333 no border.
	 */
	public static int STYLE = 111;
}
