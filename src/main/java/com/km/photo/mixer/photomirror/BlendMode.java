/*
 * Single-constant blend mode passed through the mirror controllers and MirrorTransforms.
 */
package com.km.photo.mixer.photomirror;

public enum BlendMode {
    NORMAL;

    private BlendMode() {
    }
}
