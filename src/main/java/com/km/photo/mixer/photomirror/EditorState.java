package com.km.photo.mixer.photomirror;

import android.graphics.Bitmap;

/**
 * State the mirror screen shares: a prepared bitmap (when one is set, the screen runs
 * MirrorBitmapTask on it) and the two kinds of mirror options bar.
 */
public class EditorState {
    /** Options bar of plain mirrors (m1 ... m8). */
    public static final int PLAIN_MODE = 0;
    /** Options bar of 3D frames (frame_1 ... frame_6). */
    public static final int THREE_D_MODE = 1;

    public static Bitmap bitmap;
}
