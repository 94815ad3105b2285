/*
 * Reads an entire file from a filesystem path into one String, or returns null when opening or
 * reading it throws an IOException.
 */
package com.km.photo.mixer.loader;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextFileReader {

    public static String readFile(Context context, String filePath) {
        FileInputStream is;
        BufferedReader reader;
        try {

            is = new FileInputStream(filePath);
            reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators and none are added back, so a file holding "a",
                // a newline and "b" is returned as "ab".
                builder.append(line);
            }

            reader.close();
            return builder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
