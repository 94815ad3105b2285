/*
 * Turns a JSON string with a "frames" array into CollageLayout objects, one per array entry. Each
 * entry's block1 and block2, when present, each yield a Margin through parseEllipse and a bounding
 * Rect through parseRect. These are added in step, so index i of the borders list and of the
 * cell-rect list describe the same block. Any parsing error ends the loop, and parseFrames still
 * returns the frames finished before it.
 */
package com.km.photo.mixer.loader;

import android.graphics.Rect;

import com.km.photo.mixer.freecollage.bean.CollageLayout;
import com.km.photo.mixer.freecollage.bean.Margin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameJsonParser {

    /**
     * Returns an empty list when the root has no "frames" key or the string is not valid JSON; it
     * never returns null.
     */
    public static List<CollageLayout> parseFrames(String jsonString) {
        List<CollageLayout> frameList = new ArrayList<>();
        try {

            JSONObject root = new JSONObject(jsonString);
            if (root.has("frames")) {
                JSONArray framesArray = root.getJSONArray("frames");

                for (int i = 0; i < framesArray.length(); i++) {
                    ArrayList<Margin> allMargins = new ArrayList<>();
                    ArrayList<Rect> cellRects=new ArrayList<>();
                    CollageLayout fl = new CollageLayout();
                    JSONObject frameObj = framesArray.getJSONObject(i);

                    if (frameObj.has("frame_id")) {
                        fl.setName(frameObj.getString("frame_id"));
                    }
                    if (frameObj.has("base_width")) {
                        // Integer.parseInt rejects a value such as "400.0", and that exception
                        // ends the whole parse, not just this frame.
                        fl.setBaseWidth(Integer.parseInt(frameObj.getString("base_width")));
                    }

                    if (frameObj.has("base_height")) {
                        fl.setBaseHeight(Integer.parseInt(frameObj.getString("base_height")));
                    }

                    // Ellipse 1 parameters
                    if (frameObj.has("block1")) {
                        JSONObject block1 = frameObj.getJSONObject("block1");
                        allMargins.add(parseEllipse(block1));
                        cellRects.add(parseRect(block1));
                    }

                    // Ellipse 2 parameters
                    if (frameObj.has("block2")) {
                        JSONObject block2 = frameObj.getJSONObject("block2");
                        allMargins.add(parseEllipse(block2));
                        cellRects.add(parseRect(block2));
                    }

                    fl.setCellRects(cellRects);
                    fl.setBorders(allMargins);

                    frameList.add(fl);
                }
            }
        } catch (Exception e) {
            // Frames added before the failure stay in frameList; the failing frame and all later
            // ones are dropped.
            e.printStackTrace();
        }

        return frameList;
    }

    /**
     * Stores the raw block values in Margin's four slots: cx as left, cy as top, r as right and rx
     * as bottom. A missing key leaves that slot untouched.
     */
    private static Margin parseEllipse(JSONObject obj) throws JSONException {
        Margin ellipse=new Margin();
        if (obj.has("cx")) {
            ellipse.setLeft(Float.parseFloat(obj.getString("cx")));
        }
        if (obj.has("cy")) {
            ellipse.setTop(Float.parseFloat(obj.getString("cy")));
        }
        if (obj.has("r")) {
            ellipse.setRight(Float.parseFloat(obj.getString("r")));
        }
        if (obj.has("rx")) {
            ellipse.setBottom(Float.parseFloat(obj.getString("rx")));
        }
        return ellipse;
    }

    private static Rect parseRect(JSONObject obj) throws JSONException {
        int cx = 0, cy = 0, r = 0, rx = 0;
        // A fractional value such as "12.5" is truncated to a whole pixel here. parseEllipse
        // accepts the same value.
        if (obj.has("cx")) cx = (int) Double.parseDouble(obj.getString("cx"));
        if (obj.has("cy")) cy = (int) Double.parseDouble(obj.getString("cy"));
        if (obj.has("r")) r = (int) Double.parseDouble(obj.getString("r"));
        if (obj.has("rx")) rx = (int) Double.parseDouble(obj.getString("rx"));

        // Builds a square of half-side r + rx around the centre, e.g. cx 100, cy 80, r 30, rx 10
        // gives Rect(60, 40, 140, 120).
        return new Rect(cx - (r+rx), cy-(r+rx), cx+(r+rx), cy+(r+rx));
    }
}
