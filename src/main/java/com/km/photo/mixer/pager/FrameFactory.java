/*
 * Builds a CollageLayout in code rather than from JSON: one cell, or two when isDoubleFrame is
 * set, with all geometry taken from baseWidth. Each cell gets a Margin laid out like
 * FrameJsonParser's (centre x, centre y, then two radii) plus a cell Rect.
 */
package com.km.photo.mixer.pager;

import android.content.Context;
import android.graphics.Rect;

import com.km.photo.mixer.freecollage.bean.CollageLayout;
import com.km.photo.mixer.freecollage.bean.Margin;

import java.util.ArrayList;
import java.util.List;

public class FrameFactory {
    public static CollageLayout createFrame(Context context,int baseWidth,int baseHeight,String text,boolean isDoubleFrame) {
        // baseWidth is divided as an int before widening, so 100 gives s = 33, d1 = 23, d2 = 9.
        float s = baseWidth / 3;
        int d1 = (int) (0.7f * s);
        int d2 = (int) (s * 0.3f);

        CollageLayout frame = new CollageLayout();
        frame.setName(text);
        List<Rect> cellRects = new ArrayList<>();
        List<Margin> allMargins = new ArrayList<>();
        // Ellipse 1 parameters


        Rect r1 = new Rect(0, 10, (d1 + d2) * 2, d1 + d2+10);
        // With baseWidth 100, r1 is (0, 10, 64, 42), so m1 holds centre (32, 26), right 11 and
        // bottom 4.
        Margin m1 = new Margin();
        int x1 = r1.centerX();
        int y1 = r1.centerY();
        m1.setLeft(x1);
        m1.setTop(y1);
        m1.setRight(d1/2);
        m1.setBottom(d2/2);
        allMargins.add(m1);
        // The Margin is added even when this Rect is skipped, so for baseWidth below 3 (s = 0) the
        // borders list has an entry that the cell-rect list lacks.
        if (r1.width() > 0 && r1.height() > 0) {
            cellRects.add(r1);
        }

        // Ellipse 2 parameters
        if (isDoubleFrame) {

            // The second cell is aligned to the right edge at x = baseWidth.
            Rect r2 = new Rect(baseWidth - (d1 + d2) * 2, 10, baseWidth, d1 + d2+10);
            // For baseWidth 100 this cell is (36, 10, 100, 42), with centre (68, 26).
            Margin m2 = new Margin();
            int x2 = r2.centerX();
            int y2 = r2.centerY();
            m2.setLeft(x2);
            m2.setTop(y2);
            m2.setRight(d1/2);
            m2.setBottom(d2/2);
            allMargins.add(m2);

            if (r2.width() > 0 && r2.height() > 0) {
                cellRects.add(r2);
            }
        }

        frame.setBorders(allMargins);

        frame.setCellRects(cellRects);
        // baseHeight is only recorded here; none of the geometry above reads it.
        frame.setBaseWidth(baseWidth);
        frame.setBaseHeight(baseHeight);
        return frame;
    }
}
