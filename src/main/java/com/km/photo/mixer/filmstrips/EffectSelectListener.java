/*
 * Callback interface that receives the id of the chosen effect or sticker.
 */
package com.km.photo.mixer.filmstrips;

public interface EffectSelectListener {
	public void onStickerSelect(int effectId);
}
