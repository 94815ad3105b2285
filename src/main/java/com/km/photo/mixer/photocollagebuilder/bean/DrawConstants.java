/*
 * Default colour, text, brush and radius sizes for drawing, plus an extra key for a file path.
 */
package com.km.photo.mixer.photocollagebuilder.bean;

import android.graphics.Bitmap;
import android.graphics.Color;

public class DrawConstants {

    public final static int DEFAULT_DRAW_COLOR = Color.WHITE;
    public final static String DEFAULT_DRAW_TEXT = "Examplesoft";
    public final static int DEFAULT_BRUSH_SIZE = 10;
    public final static int MAX_BRUSH_SIZE = 50;
    public final static int DEFAULT_RADIUS_SIZE = 50;

    public static final String EXTRA_FILE_PATH = "imagefilepath";
    /**
     * Gives "png" from the enum name, with no leading dot, unlike AppConstant's ".png".
     */
    public static final String FILE_EXTENSION = Bitmap.CompressFormat.PNG.toString().toLowerCase();
}
