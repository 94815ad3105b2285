/*
 * Two callbacks that tell whether the first or the second add-photo control was clicked.
 */
package com.km.photo.mixer.listener;

public interface OnAddPhotoClickedListener {
	void onAddPhotoFirstClicked();

	void onAddPhotoSecondClicked();
}
