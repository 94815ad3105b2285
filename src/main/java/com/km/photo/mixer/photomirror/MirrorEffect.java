/*
 * Lists mirror effect choices; MirrorBitmapTask acts only on LEFT, RIGHT, TOP and BOTTOM.
 */
package com.km.photo.mixer.photomirror;

public enum MirrorEffect {
    LEFT,
    TOP,
    BOTTOM,
    RIGHT,
    FOUR_D,
    INVERT_4_D,
    LEFT_HALF,
    RIGHT_HALF,
    SWIRL,
    SPHERE,
    WAVE,
    WARP;

    private MirrorEffect() {
    }
}
