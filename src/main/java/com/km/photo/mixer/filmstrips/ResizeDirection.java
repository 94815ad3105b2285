/*
 * Integer constants naming the axes along which a control point may resize.
 */
package com.km.photo.mixer.filmstrips;

public class ResizeDirection {
	public final static int both = 0;
	public final static int horizontal = 1;
	public final static int vertical = 2;
}
