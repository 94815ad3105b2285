/*
 * Holds a centre, scale, rotation and flip state plus axis-aligned edges for a mirrored item.
 * contains tests a point against those edges inclusively and ignores rotation; for example, with
 * left 0 and right 100, x = 100 is inside.
 */
package com.km.photo.mixer.photomirror;

public class MirrorBounds {
    private float centerX;
    private float centerY;
    private boolean flipped;
    private float rotation;
    private float scaleX;
    private float scaleY;
    private float left;
    private float right;
    private float top;
    private float bottom;

    public boolean contains( float x, float y ) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }
    public float getRotation() {
        return rotation;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean isFlipped() {
        return flipped;
    }
}
