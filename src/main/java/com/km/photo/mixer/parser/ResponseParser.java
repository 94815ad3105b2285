/*
 * Turns a JSON template string into a list of FrameInfo objects. parseTemplateData walks the
 * "frames" array and reads each frame's id and base size. For the optional "block1" and "block2"
 * objects it builds an RRX from float values and a Rect from integer values, so the two per-frame
 * lists stay index-aligned. A parse error stops the walk and returns the frames finished so far,
 * without the one being built.
 */
package com.km.photo.mixer.parser;

import android.graphics.Rect;

import com.km.photo.mixer.freecollage.bean.FrameInfo;
import com.km.photo.mixer.freecollage.bean.RRX;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Never returns null; input that is not JSON, or that has no "frames" key, yields an empty
     * list.
     */
    public static List<FrameInfo> parseTemplateData(String jSONStr) {

        List<FrameInfo> frameInfoList = new ArrayList<FrameInfo>();

        try {
            JSONObject jsonObject = new JSONObject(jSONStr);

            if (jsonObject.has("frames")) {
                JSONArray jsonArray = jsonObject.getJSONArray("frames");

                for (int i = 0; i < jsonArray.length(); i++) {
                    ArrayList<RRX> rrxList = new ArrayList<RRX>();
                    ArrayList<Rect> rectList = new ArrayList<Rect>();
                    FrameInfo frameInfo = new FrameInfo();

                    JSONObject jsonFrame = jsonArray.getJSONObject(i);

                    if (jsonFrame.has("frame_id")) {
                        frameInfo.setFrameResourceId(jsonFrame.getString("frame_id"));
                    }
                    if (jsonFrame.has("base_width")) {
                        // The value is fetched as a string and then parsed, so both "640" and 640
                        // are accepted. A fractional value such as "640.5" throws, which ends the
                        // whole parse.
                        frameInfo.setBaseWidth(Integer.parseInt(jsonFrame.getString("base_width")));
                    }
                    if (jsonFrame.has("base_height")) {
                        frameInfo.setBaseHeight(Integer.parseInt(jsonFrame.getString("base_height")));
                    }

                    // Only these two block keys are read. A frame with neither gets empty lists,
                    // and a frame with only block2 stores it at index 0.
                    if (jsonFrame.has("block1")) {
                        JSONObject jsonObjectBlock1 = jsonFrame.getJSONObject("block1");
                        RRX rrx1 = parseRRXBlockData(jsonObjectBlock1);
                        rrxList.add(rrx1);

                        Rect rect1 = parserRectBlockData(jsonObjectBlock1);
                        rectList.add(rect1);

                    }
                    if (jsonFrame.has("block2")) {
                        JSONObject JSONObjectBlock2 = jsonFrame.getJSONObject("block2");
                        RRX rrx2 = parseRRXBlockData(JSONObjectBlock2);
                        rrxList.add(rrx2);

                        Rect rect2 = parserRectBlockData(JSONObjectBlock2);
                        rectList.add(rect2);

                    }


                    frameInfo.setRects(rectList);
                    frameInfo.setListRRX(rrxList);
                    frameInfoList.add(frameInfo);

                }
                return frameInfoList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frameInfoList;
    }


    /**
     * A missing key leaves that RRX field as the constructor set it, and fractional values are
     * accepted.
     */
    private static RRX parseRRXBlockData(JSONObject jsonObjectBlock) throws Exception{
        RRX rrx = new RRX();

        if (jsonObjectBlock.has("cx")) {
            rrx.setcX(Float.parseFloat(jsonObjectBlock.getString("cx")));
        }
        if (jsonObjectBlock.has("cy")) {
            rrx.setcY(Float.parseFloat(jsonObjectBlock.getString("cy")));
        }
        if (jsonObjectBlock.has("r")) {
            rrx.setR(Float.parseFloat(jsonObjectBlock.getString("r")));
        }
        if (jsonObjectBlock.has("rx")) {
            rrx.setrX(Float.parseFloat(jsonObjectBlock.getString("rx")));
        }


        return rrx;
    }

    /**
     * A missing key counts as 0. Integer.parseInt rejects "12.5", which parseRRXBlockData would
     * take, so a fractional block aborts parsing at this point.
     */
    private static Rect parserRectBlockData(JSONObject jsonObjectBlock) throws Exception{
        int cX=0;
        int cY=0;
        int r=0;
        int rX=0;
        if (jsonObjectBlock.has("cx")) {
            cX = Integer.parseInt(jsonObjectBlock.getString("cx"));
        }
        if (jsonObjectBlock.has("cy")) {
            cY = Integer.parseInt(jsonObjectBlock.getString("cy"));
        }
        if (jsonObjectBlock.has("r")) {
            r = Integer.parseInt(jsonObjectBlock.getString("r"));
        }
        if (jsonObjectBlock.has("rx")) {
            rX = Integer.parseInt(jsonObjectBlock.getString("rx"));
        }

        // Builds a square centred on (cx, cy) with half-side r + rx. For example, cx=100, cy=80,
        // r=30, rx=10 gives Rect(60, 40, 140, 120).
        Rect rect = new Rect(cX -(r + rX), cY -(r + rX), cX + r + rX, cY + r + rX);

        return rect;
    }
}
