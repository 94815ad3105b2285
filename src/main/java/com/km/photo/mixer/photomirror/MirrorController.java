/*
 * Contract for a mirror editor that MirrorManager drives: it draws to a canvas, reacts to touches,
 * holds a colour and a blend mode, and releases its resources on recycle.
 */
package com.km.photo.mixer.photomirror;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract interface MirrorController
{
    public abstract void draw(Canvas canvas);

    public abstract void handleTouch(MotionEvent event);

    public abstract void setColor(int color);

    public abstract int getColor();

    public abstract void setBlendMode(BlendMode mode);

    public abstract BlendMode getBlendMode();

    public abstract void recycle();
}
