/*
 * Process-wide constants for two hidden app folders under external storage, plus a shared list of
 * collage layouts.
 */
package com.km.photo.mixer.freecollage.bean;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollageStorage {

    public static final String outputPath = Environment.getExternalStorageDirectory()+ File.separator+"acmeapps"+File.separator+"PhotoMixer"+File.separator+".Output";
    public static final String viewCreationPath = Environment.getExternalStorageDirectory() + File.separator+"acmeapps"+File.separator+"PhotoMixer"+File.separator+".ViewCreation";
    /**
     * One static mutable list, so every reader sees the same layout instances.
     */
    public static List<CollageLayout> layouts = new ArrayList<>();
}
