package com.km.photo.mixer.filmstrips;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A PointF that also carries a selection flag and its position index within a path.
 */
public class ControlPoint extends PointF {
    private int radius = 20;

    public boolean selected;
    public int index = 0;
    /** Whether the point may be dragged (the layout's "isDragable"). */
    public boolean isActive;
    /** One of the ResizeDirection codes, or -1 for none. */
    public int resizeDirection;
    private Paint paint = new Paint();

    public ControlPoint() {
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
    }
}
