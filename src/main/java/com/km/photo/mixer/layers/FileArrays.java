package com.km.photo.mixer.layers;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders files newest first, so the most recently picked photos come first.
 */
public class FileArrays {

    public static File[] arrange(File[] files) {
        File[] arranged = files.clone();
        Arrays.sort(arranged, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return arranged;
    }
}
