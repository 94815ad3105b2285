/*
 * Holds one sticker category read from the index JSON: its display name, its sticker JSON file
 * name, the base path it shares with the other categories, and its icon file name.
 */
package com.km.photo.mixer.stickers;

public class CategoryItem 
{
	
	String CategoryName;
	/**
	 * Relative name only: the activity appends it to BasePath to build the sticker JSON path.
	 */
	String JsonFileName;
	/**
	 * Holds the index's top-level "base" value, which is copied into every category parsed from
	 * that index.
	 */
	String BasePath;
	String IconIamgeName;
	
	public String getCategoryName() {
		return CategoryName;
	}
	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}
	public String getJsonFileName() {
		return JsonFileName;
	}
	public void setJsonFileName(String jsonFileName) {
		JsonFileName = jsonFileName;
	}
	public String getBasePath() {
		return BasePath;
	}
	public void setBasePath(String basePath) {
		BasePath = basePath;
	}
	public String getIconIamgeName() {
		return IconIamgeName;
	}
	public void setIconIamgeName(String iconIamgeName) {
		IconIamgeName = iconIamgeName;
	}
	

}
