package com.km.photo.mixer.layers;

import android.graphics.Bitmap;

/**
 * A layer's place in the list and its small preview.
 */
public class LayerThumb {

	private int index;
	private Bitmap thumbnail;

	public void setIndex(int index) {
		this.index = index;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
}
