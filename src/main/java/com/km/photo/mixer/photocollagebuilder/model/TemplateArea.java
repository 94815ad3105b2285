/*
 * Holds one named area of a template as two strings.
 */
package com.km.photo.mixer.photocollagebuilder.model;

public class TemplateArea {
	public String areaName;
	public String areaValue;
}
