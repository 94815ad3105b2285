/*
 * Shared editing limits, output folder paths, the image extension and two fragment titles. The
 * folder paths are built from the external-storage root when the class first loads, so later
 * changes to storage state do not affect them.
 */
package com.km.photo.mixer.photocollagebuilder.bean;

import android.os.Environment;

import java.io.File;

public class AppConstant {

    public final static int MAXUNDOLIMIT = 10;
    public final static int MAXPASTELISTLIMIT = 50;

    /**
     * Both folders share the same root, for example <external
     * storage>/examplesoft/ReplaceBackground/Cut.
     */
    public static final String CUT = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "examplesoft"
            + File.separator
            + "ReplaceBackground"
            + File.separator + "Cut";

    public static final String OUTPUT = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "examplesoft"
            + File.separator
            + "ReplaceBackground"
            + File.separator + "Output";
    public static final String FILE_EXTENSION = ".png";

    /**
     * Not final, so an assignment anywhere changes the value for every later reader.
     */
    public static String First_Fragment_Name = "Local Photos";
    public static String Second_Fragment_Name = "Remote Photos";
}
