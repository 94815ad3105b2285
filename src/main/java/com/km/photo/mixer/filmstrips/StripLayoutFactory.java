/*
 * Produces StripLayout descriptions of blocks, where each block is a list of ControlPoints.
 * Layouts are either read from the JSON asset coordinate.txt, looked up by ratio and then by
 * category, and picked at random or by index, or generated as a row or column of equal square
 * blocks with four edge handles in left, top, right, bottom order. fitToView then maps a layout's
 * points from its base size into a target rectangle, changing the ControlPoint objects in place.
 * The JSON readers return null on any JSONException.
 */
package com.km.photo.mixer.filmstrips;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StripLayoutFactory {
	String json = "";

	/**
	 * Reads the whole asset into one string using the platform default charset; returns null if
	 * opening or reading throws IOException.
	 */
	private String loadFile(Context context) {
		String tContents = null;
		AssetManager assetManager = context.getAssets();
		try {
			// open a file, read the data into a byte array
			InputStream stream = assetManager.open("coordinate.txt");
			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			stream.close();

			tContents = new String(buffer);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return tContents;
	}

	/**
	 * Expects the root object to hold the ratio key, whose category array holds frames with
	 * base_width, base_height and blocks; each block holds points with x, y, resize_direction and
	 * isDragable.
	 */
	public StripLayout getBlockControlPoints(Context context, String ratio,
			String category) {
		String json = loadFile(context);
		try {
			JSONObject jsonObj = new JSONObject(json);
			jsonObj = jsonObj.getJSONObject(ratio);
			JSONArray frame_categorys = jsonObj.getJSONArray(category);
			// The bound is the frame count, so an empty category makes nextInt throw
			// IllegalArgumentException, which the JSONException handler does not catch.
			int ran = new Random().nextInt(frame_categorys.length());
			Log.e("frame category and index", category + " " + ran);
			JSONObject frame = frame_categorys.getJSONObject(ran);
			StripLayout frameInfo = new StripLayout();
			frameInfo.baseWidth = frame.getInt("base_width");
			frameInfo.baseHeight = frame.getInt("base_height");
			JSONArray cont_info = frame.getJSONArray("blocks");
			List<List<ControlPoint>> list_of_pintlist = new ArrayList<List<ControlPoint>>();
			for (int b = 0; b < cont_info.length(); b++) {
				JSONArray points = cont_info.getJSONObject(b).getJSONArray(
						"points");
				List<ControlPoint> list_of_points = new ArrayList<ControlPoint>();
				for (int p = 0; p < points.length(); p++) {
					int x = points.getJSONObject(p).getInt("x");
					int y = points.getJSONObject(p).getInt("y");
					int resize_direction = points.getJSONObject(p).getInt(
							"resize_direction");
					boolean isDragable = points.getJSONObject(p).getBoolean(
							"isDragable");

					ControlPoint point_in = new ControlPoint();
					// The JSON isDragable flag becomes the point's isActive.
					point_in.isActive = isDragable;
					point_in.x = x;
					point_in.y = y;
					point_in.resizeDirection = resize_direction;
					Log.e("point", point_in.x + " " + point_in.y + " "
							+ point_in.isActive);
					list_of_points.add(point_in);
				}
				list_of_pintlist.add(list_of_points);
			}
			frameInfo.paths = list_of_pintlist;
			return frameInfo;
		} catch (JSONException e) {
			Log.e("Json Error", "" + e);
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Uses the same parsing as the random version, but the caller picks the frame; an index
	 * outside the array makes getJSONObject throw JSONException, so null is returned.
	 */
	public StripLayout getBlockControlPoints(Context context, String ratio,
			String category, int frameIndex) {
		String json = loadFile(context);
		try {
			JSONObject jsonObj = new JSONObject(json);
			jsonObj = jsonObj.getJSONObject(ratio);
			JSONArray frame_categorys = jsonObj.getJSONArray(category);
			Log.e("frame category and index", category + " " + frameIndex);
			JSONObject frame = frame_categorys.getJSONObject(frameIndex);
			StripLayout frameInfo = new StripLayout();
			frameInfo.baseWidth = frame.getInt("base_width");
			frameInfo.baseHeight = frame.getInt("base_height");
			JSONArray cont_info = frame.getJSONArray("blocks");
			List<List<ControlPoint>> list_of_pintlist = new ArrayList<List<ControlPoint>>();
			for (int b = 0; b < cont_info.length(); b++) {
				JSONArray points = cont_info.getJSONObject(b).getJSONArray(
						"points");
				List<ControlPoint> list_of_points = new ArrayList<ControlPoint>();
				for (int p = 0; p < points.length(); p++) {
					int x = points.getJSONObject(p).getInt("x");
					int y = points.getJSONObject(p).getInt("y");
					int resize_direction = points.getJSONObject(p).getInt(
							"resize_direction");
					boolean isDragable = points.getJSONObject(p).getBoolean(
							"isDragable");

					ControlPoint point_in = new ControlPoint();
					point_in.isActive = isDragable;
					point_in.x = x;
					point_in.y = y;
					point_in.resizeDirection = resize_direction;
					Log.e("point", point_in.x + " " + point_in.y + " "
							+ point_in.isActive);
					list_of_points.add(point_in);
				}
				list_of_pintlist.add(list_of_points);
			}
			frameInfo.paths = list_of_pintlist;
			return frameInfo;
		} catch (JSONException e) {
			Log.e("Json Error", "" + e);
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Builds no_of_cont square blocks in a row starting 20 from the left, centered vertically in
	 * base_height.
	 */
	public StripLayout createHorizontalLayout(Context context,
			float base_width, float base_height, int no_of_cont) {
		Log.e("w h", base_width + " " + base_height);

		StripLayout frameInfo = new StripLayout();
		frameInfo.baseWidth = base_width;
		frameInfo.baseHeight = base_height;

		// Squares are 365 wide unless a row of 365s would be narrower than base_width, in which
		// case base_width is split evenly: 3 blocks and width 1200 give 1095 < 1200, so the side
		// is 400.
		int temp = (no_of_cont * 365 < base_width) ? (int) (base_width / (float) no_of_cont)
				: 365;

		int width = temp;
		int height = temp;

		int base_margine = 20;

		// Covers the whole row: with side 400, 3 blocks and base_height 600, it spans (20,100) to
		// (1220,500).
		Rect frameRect = new Rect(base_margine,
				(int) ((base_height - height) / 2f), width * no_of_cont
						+ base_margine,
				(int) ((base_height - height) / 2f + height));
		frameInfo.frameRect = frameRect;

		List<List<ControlPoint>> list_of_pintlist = new ArrayList<List<ControlPoint>>();
		for (int b = 0; b < no_of_cont; b++) {

			List<ControlPoint> list_of_points = new ArrayList<ControlPoint>();

			// left

			ControlPoint point_in1 = new ControlPoint();
			point_in1.isActive = true;
			// With side 400 and margin 20, block 1 has its left edge at 420 and its right edge
			// (point 3) at 820, both at height 300 for base_height 600.
			point_in1.x = b * width + base_margine;
			point_in1.y = (base_height - height) / 2f + height / 2;
			point_in1.resizeDirection = -1;// both = 0, horizontal = 1, vertical = 2
			list_of_points.add(point_in1);

			// top

			ControlPoint point_in2 = new ControlPoint();
			point_in2.isActive = true;
			point_in2.x = b * width + width / 2;
			// For base_height 600 and side 400, the top edge sits at 100 and the bottom handle
			// sits at 500.
			point_in2.y = 0 + (base_height - height) / 2f;
			point_in2.resizeDirection = -1;// both = 0, horizontal = 1, vertical = 2
			list_of_points.add(point_in2);

			// right

			ControlPoint point_in3 = new ControlPoint();
			point_in3.isActive = true;
			point_in3.x = (b + 1) * width + base_margine;
			point_in3.y = (base_height - height) / 2f + height / 2;
			point_in3.resizeDirection = -1;// both = 0, horizontal = 1, vertical = 2
			list_of_points.add(point_in3);

			// bottom
			ControlPoint point_in4 = new ControlPoint();
			point_in4.isActive = true;
			point_in4.x = b * width + width / 2;
			point_in4.y = height + (base_height - height) / 2f;
			point_in4.resizeDirection = -1;// both = 0, horizontal = 1, vertical = 2
			list_of_points.add(point_in4);

			list_of_pintlist.add(list_of_points);
		}
		frameInfo.paths = list_of_pintlist;
		return frameInfo;
	}
	/**
	 * Each coordinate is scaled from the base size to the target size and then shifted by the
	 * offset: base 1000x500 into 500x250 at (10,20) maps (400,100) to (210,70). baseWidth,
	 * baseHeight and frameRect are not changed, and the same layout object is returned.
	 */
	public StripLayout fitToView(StripLayout frameInfo, float toBeWidth, float toBeHeight, float toBeXPos, float toBeyPos) {

		float xscaleFactor = (toBeWidth / frameInfo.baseWidth);
		float yscaleFactor = (toBeHeight / frameInfo.baseHeight);

		for (int i = 0; i < frameInfo.paths.size(); i++) {
			for (int j = 0; j < frameInfo.paths.get(i).size(); j++) {
				frameInfo.paths.get(i).get(j).x = (frameInfo.paths.get(i).get(j).x * xscaleFactor) + toBeXPos;
				frameInfo.paths.get(i).get(j).y = (frameInfo.paths.get(i).get(j).y * yscaleFactor)+ toBeyPos;
				}
		}

		return frameInfo;
	}
	/**
	 * Builds no_of_cont square blocks in a column starting 20 from the top, centered horizontally
	 * in base_width.
	 */
	public StripLayout createVerticalLayout(Context context,
			float base_width, float base_height, int no_of_cont) {
		Log.e("w h", base_width + " " + base_height);

		StripLayout frameInfo = new StripLayout();
		frameInfo.baseWidth = base_width;
		frameInfo.baseHeight = base_height;

		// The side is a third of base_height whatever the block count; base_height 900 gives 300.
		int temp = (int) (base_height / 3f);

		int width = temp;
		int height = temp;

		int base_margine = 20;

		List<List<ControlPoint>> list_of_pintlist = new ArrayList<List<ControlPoint>>();
		// For side 300 and base_width 500, the column spans x from 100 to 400, and y from 20 down
		// to 300 times the block count plus 20.
		Rect frameRect = new Rect((int) ((base_width - width) / 2f),
				base_margine, (int) ((base_width - width) / 2f + width),
				height * no_of_cont + base_margine);
		frameInfo.frameRect = frameRect;
		for (int b = 0; b < no_of_cont; b++) {

			List<ControlPoint> list_of_points = new ArrayList<ControlPoint>();

			// left

			ControlPoint point_in1 = new ControlPoint();
			point_in1.isActive = true;
			point_in1.y = b * height + height / 2;
			point_in1.x = 0 + (base_width - width) / 2f;
			point_in1.resizeDirection = -1;// both = 0, horizontal = 1, vertical = 2
			list_of_points.add(point_in1);

			// top

			ControlPoint point_in2 = new ControlPoint();
			point_in2.isActive = true;
			// Top and bottom edges include the 20 margin: block 1 with side 300 runs from 320 to
			// 620.
			point_in2.y = b * height + base_margine;
			point_in2.x = width / 2 + (base_width - width) / 2f;
			point_in2.resizeDirection = -1;// both = 0, horizontal = 1, vertical = 2
			list_of_points.add(point_in2);

			// right

			ControlPoint point_in3 = new ControlPoint();
			point_in3.isActive = true;
			point_in3.y = height / 2 + b * height;
			point_in3.x = width + (base_width - width) / 2f;
			point_in3.resizeDirection = -1;// both = 0, horizontal = 1, vertical = 2
			list_of_points.add(point_in3);

			// bottom
			ControlPoint point_in4 = new ControlPoint();
			point_in4.isActive = true;
			point_in4.y = (b + 1) * height + base_margine;
			point_in4.x = width / 2 + (base_width - width) / 2f;
			point_in4.resizeDirection = -1;// both = 0, horizontal = 1, vertical = 2
			list_of_points.add(point_in4);

			list_of_pintlist.add(list_of_points);
		}

		frameInfo.paths = list_of_pintlist;
		return frameInfo;
	}

}
