package com.km.drawonphotolib.brushstyles;

/**
 * Told by the DrawingController when the user picks a brush. The object is a
 * com.km.drawonphotolib.brushes.DrawingObject carrying the panel's colour and size.
 */
public interface OnBrushChangeListener {
	void onBrushChanged(Object drawingObject);
}
