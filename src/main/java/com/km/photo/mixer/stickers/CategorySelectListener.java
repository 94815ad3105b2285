/*
 * Callback that reports a chosen category as an int.
 */
package com.km.photo.mixer.stickers;

// ---------------------------Interface-----------------------------------
public interface CategorySelectListener {
	public void onCategorySelect(int item);
}
