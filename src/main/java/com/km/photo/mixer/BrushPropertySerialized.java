/*
 * Holds five integer brush settings as a Serializable value object, so a brush setup can be saved
 * through Java serialization and restored later; each field has a plain getter and setter with no
 * range checks.
 */
package com.km.photo.mixer;

import java.io.Serializable;

public class BrushPropertySerialized implements Serializable {

	/**
	 * Fixed version id: changing it makes streams written with the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	public int getmColor() {
		return mColor;
	}

	public void setmColor(int mColor) {
		this.mColor = mColor;
	}

	public int getmStrokeWidth() {
		return mStrokeWidth;
	}

	public void setmStrokeWidth(int mStrokeWidth) {
		this.mStrokeWidth = mStrokeWidth;
	}

	public int getmRadius() {
		return mRadius;
	}

	public void setmRadius(int mRadius) {
		this.mRadius = mRadius;
	}

	public int getmAlpha() {
		return mAlpha;
	}

	public void setmAlpha(int mAlpha) {
		this.mAlpha = mAlpha;
	}

	public int getmBrushStyle() {
		return mBrushStyle;
	}

	public void setmBrushStyle(int mBrushStyle) {
		this.mBrushStyle = mBrushStyle;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private int mColor;
	private int mStrokeWidth;
	private int mRadius;
	private int mAlpha;
	private int mBrushStyle;

}
