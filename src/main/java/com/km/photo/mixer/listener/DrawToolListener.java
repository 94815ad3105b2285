/*
 * Callbacks that report a new brush size or a new color value.
 */
package com.km.photo.mixer.listener;

public interface DrawToolListener {
	
	void onBrushSizeChanged(int size);
	void onColorChanged(int color);

}
