package com.km.photo.mixer.photomirror;

import android.graphics.Bitmap;

/**
 * Input and output of MirrorBitmapTask.
 */
public class MirrorBitmaps {
    public static Bitmap source;
    public static Bitmap result;
}
