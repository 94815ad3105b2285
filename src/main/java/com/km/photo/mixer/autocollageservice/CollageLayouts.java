/*
 * Turns fixed point sets designed for a 480×800 screen into pixel positions for a real canvas
 * size. Layouts are grouped by photo count: five for three photos, six for four and one for five.
 * A caller picks an index with randomLayoutIndex and passes the same count and index to
 * getLayoutPoints, which scales each point. Counts other than 3, 4 or 5 give -1 and null.
 */
package com.km.photo.mixer.autocollageservice;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CollageLayouts {

    // image layouts defined for a 480 by 800 screen size

    // layouts with 3 images
    private static final float[][] layout3First = {{149, 127}, {240, 400}, {306, 648}};
    /**
     * Each row is an x, y pair in 480×800 coordinates, one per photo.
     */
    private static final float[][] layout3Second = {{149, 648}, {240, 400}, {306, 127}};
    private static final float[][] layout3Third = {{240, 127}, {240, 400}, {240, 648}};
    private static final float[][] layout3Fourth = {{240, 127}, {140, 400}, {240, 648}};
    private static final float[][] layout3Fifth = {{240, 127}, {306, 400}, {240, 648}};

    // layouts with 4 images
    private static final float[][] layout4First = {{130, 70}, {366, 301}, {164, 487}, {329, 631}};
    private static final float[][] layout4Second = {{229, 127}, {233, 273}, {224, 488}, {233, 654}};
    private static final float[][] layout4Third = {{326, 139}, {140, 294}, {300, 494}, {155, 642}};
    private static final float[][] layout4Fourth = {{335, 122}, {135, 290}, {170, 499}, {170, 650}};
    private static final float[][] layout4Fifth = {{110, 130}, {178, 324}, {263, 502}, {326, 653}};
    private static final float[][] layout4Sixth = {{326, 130}, {263, 324}, {178, 502}, {110, 653}};


    // layout with 5 images
    private static final float[][] layout5 = {{140, 145}, {318, 145}, {240, 400}, {140, 625}, {318, 625}};


    // all layouts with 3 images
    private final static float[][][] threeImageLayouts = {layout3First, layout3Second, layout3Third, layout3Fourth, layout3Fifth};

    // all layouts with 4 images
    private final static float[][][] fourImageLayouts = {layout4First, layout4Second, layout4Third, layout4Fourth, layout4Fifth, layout4Sixth};

    // all layouts with 5 images
    private final static float[][][] fiveImageLayouts = {layout5};


    /**
     * Scales x by width/480 and y by height/800, truncating to int; e.g. (306, 648) on 720×1280
     * becomes (459, 1036).
     */
    private static List<Point> scalePoints(float width, float height, float[][] points) {
        List<Point> pList = new ArrayList<Point>();
        float widthScale = width / 480;
        float heightScale = height / 800;

        for (int i = 0; i < points.length; i++) {
            Point p = new Point((int) (points[i][0] * widthScale), (int) (points[i][1] * heightScale));
            pList.add(p);
        }
        return pList;
    }

    /**
     * An index outside the chosen group's range throws ArrayIndexOutOfBoundsException.
     */
    public static List<Point> getLayoutPoints(float width, float height, int imageCount, int layoutIndex) {
        switch (imageCount) {
            case 3:
                return scalePoints(width, height, threeImageLayouts[layoutIndex]);
            case 4:
                return scalePoints(width, height, fourImageLayouts[layoutIndex]);
            case 5:
                return scalePoints(width, height, fiveImageLayouts[layoutIndex]);
            // Unsupported counts return null, so callers must check before iterating.
            default:
                return null;
        }
    }

    /**
     * A new Random on each call; with five photos the result is always 0.
     */
    public static int randomLayoutIndex(int imageCount) {
        switch (imageCount) {
            case 3:
                return new Random().nextInt(threeImageLayouts.length);

            case 4:
                return new Random().nextInt(fourImageLayouts.length);

            case 5:
                return new Random().nextInt(fiveImageLayouts.length);

            // Matches getLayoutPoints, which returns null for the same counts.
            default:
                return -1;
        }
    }
}
