package com.km.photo.mixer.filmstrips;

import android.graphics.Rect;

import java.util.List;

/**
 * 
 * This is the class that defines a frame with controlPoints for touch and rectangle frame
 * 
 */
public class StripLayout {
	/**
	 * Size the control point coordinates were laid out in; scaling divides by these.
	 */
	public float baseWidth;
	public float baseHeight;
	public Rect frameRect;
	public List<List<ControlPoint>> paths;
}
