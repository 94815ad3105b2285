/*
 * Builds a FrameInfo for a flicker layout with one slot at the top left and, when isRight is true,
 * a mirrored slot at the top right. Both slots sit 10 pixels down and are described by a centre
 * plus two radii.
 */
package com.km.photo.mixer.framework;

import android.content.Context;
import android.graphics.Rect;

import com.km.photo.mixer.freecollage.bean.FrameInfo;
import com.km.photo.mixer.freecollage.bean.RRX;

import java.util.ArrayList;
import java.util.List;

public class FramesAndCordinateManager {

    /**
     * Example: w=900 gives thumb 300, r 210 and rX 90, which yields a left slot (0,10,600,310)
     * with centre (300,160), R 105 and rX 45, and a right slot (300,10,900,310). A slot with no
     * area is left out of rects, but its RRX is still added.
     */
    public static FrameInfo loaDFrameForFlicker(Context context, int w, int h, String url, boolean isRight) {
        int thumb = w / 3;
        int r = (int) (thumb * 0.7f);
        int rX = (int) (thumb * 0.3f);
        FrameInfo frameInfo = new FrameInfo();
        frameInfo = new FrameInfo();
        frameInfo.setFrameResourceId(url);

        List<Rect> rects = new ArrayList<>();
        List<RRX> listRRX = new ArrayList<>();
        Rect rect = new Rect(0, 10, (r + rX) * 2, r + rX + 10);

        RRX rX1 = new RRX();
        rX1.setcX(rect.centerX());
        rX1.setcY(rect.centerY());
        rX1.setR(r / 2);
        rX1.setrX(rX / 2);
        listRRX.add(rX1);
        if (rect.width() > 0 && rect.height() > 0) rects.add(rect);


        if (isRight) {
            Rect rect1 = new Rect(w - (r + rX) * 2, 10, w, r + rX + 10);
            RRX rX2 = new RRX();
            rX2.setcX(rect1.centerX());
            rX2.setcY(rect1.centerY());
            rX2.setR(r / 2);
            rX2.setrX(rX / 2);
            listRRX.add(rX2);
            if (rect1.width() > 0 && rect1.height() > 0) rects.add(rect1);
        }

        frameInfo.setListRRX(listRRX);
        frameInfo.setRects(rects);
        frameInfo.setBaseWidth(w);
        frameInfo.setBaseHeight(h);

        return frameInfo;
    }
}
