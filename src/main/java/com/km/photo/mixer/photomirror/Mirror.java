package com.km.photo.mixer.photomirror;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Common contract for mirrors: touch, drawing, reflection type, effect code and bitmap release.
 */
public interface Mirror {

	public void onTouch(MotionEvent event);

	public void draw(Canvas canvas);
	
	public void setReflactionType(ReflactionType type);
	
	public ReflactionType getReflactionType();
	
	public int getMirrorPhotoEffect();
	
	public void setMirrorPhotoEffect(int PhotoEffect);
	
	public void destroyMirror();

}
