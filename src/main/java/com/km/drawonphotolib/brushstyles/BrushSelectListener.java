package com.km.drawonphotolib.brushstyles;

/**
 * Told by the brush menu (UtilUIEffectMenu) which item was clicked: the normal-state drawable id
 * of its icon, one of the BrushPreset ids.
 */
public interface BrushSelectListener {
	void onBrushSelect(int brushId);
}
