/*
 * Reads text files from the app's assets and from the file system. listTemplateFiles collects the
 * ".txt" names in the "templates" asset folder, and the two reader methods each read a whole file
 * line by line, log it under "examplesoft" and return it, giving null if an IOException occurs.
 */
package com.km.photo.mixer.parser;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AssetUtils {

    /**
     * Returns bare file names, not paths. The list is empty when the folder has no entries or when
     * listing fails.
     */
    public static ArrayList<String> listTemplateFiles(Context context) {

        ArrayList<String> assetArray = new ArrayList<String>();


        try {
            String[] list = context.getAssets().list("templates");

            if (list.length > 0) {
                // This is a folder
                for (String file : list) {
                    if (file.endsWith(".txt")) {
                        assetArray.add(file);
                    }


                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assetArray;
    }


    public static String getFileData(Context context, String fileName) {

        String line = null;

        try {
            // fileName is opened as a file-system path; the context argument is not used here.
            InputStream is = new FileInputStream(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            // readLine drops line terminators, so a file holding "a\nb" comes back as "ab", with
            // all lines joined into one string.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            Log.d("examplesoft", sb.toString());
            reader.close();
            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    public static String getTemplateData1(Context context, String fileName) {

        String line = null;

        try {
            // The asset path is the literal "template" followed directly by fileName, so fileName
            // must supply any separator.
            InputStream is = context.getAssets().open("template" + fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            Log.d("examplesoft", sb.toString());
            reader.close();
            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
