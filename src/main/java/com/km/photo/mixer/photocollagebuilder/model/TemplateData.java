/*
 * Groups a template id with its list of areas.
 */
package com.km.photo.mixer.photocollagebuilder.model;

import java.util.ArrayList;

public class TemplateData {
	public ArrayList<TemplateArea> areas;
	public String templateId;
}
