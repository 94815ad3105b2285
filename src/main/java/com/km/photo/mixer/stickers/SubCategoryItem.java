/*
 * Holds the image path of one sticker within a category.
 */
package com.km.photo.mixer.stickers;

public class SubCategoryItem {
	String imagePath;
	String parentCategory;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
