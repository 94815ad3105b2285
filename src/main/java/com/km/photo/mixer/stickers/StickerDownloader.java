/*
 * Downloads a sticker JSON document on a background AsyncTask and parses it into category or
 * sticker lists for a DownloadListener. DownloadJson stores the category name and starts
 * JsonDownloader. JsonDownloader shows ProcessProgressDialog before the download, reads the body
 * in the background, then dismisses the dialog and hands the text to readJson. readJson picks the
 * parser by name: "Index" yields CategoryItem objects, and any other name yields SubCategoryItem
 * objects. The listener, category name and dialog are fields shared by the outer object and the
 * task, so a second DownloadJson call overwrites them.
 */
package com.km.photo.mixer.stickers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerDownloader 
{
	private DownloadListener downloadListener;
	private String categoryName;
	private ProcessProgressDialog mProgressDialog;

	/**
	 * A new task is created on each call, because an AsyncTask can be executed only once. The
	 * categoryname decides which parser readJson uses.
	 */
	public void DownloadJson(Context context,DownloadListener downloadListener,String categoryname,String jsonFilePath) 
	{
		mJsonDownloader = new JsonDownloader(context, downloadListener);
		categoryName= categoryname;
		mJsonDownloader.execute(jsonFilePath);
	}

	public void readJson(Context context,DownloadListener downloadListener, String jsonFile) 
	{
		this.downloadListener = downloadListener;
		// Requires DownloadJson to have set categoryName first; the match ignores case, so "index"
		// also selects the category parser.
		if (categoryName.equalsIgnoreCase("Index")) 
		{
			ArrayList<CategoryItem> mStickerCategoryList = parseCategoryJsonData(jsonFile);
			// An empty list, including one from a null, empty or unparsable download, produces no
			// callback at all.
			if (mStickerCategoryList != null && mStickerCategoryList.size() > 0) {
				this.downloadListener.onCategoryDownloaded(mStickerCategoryList);
			}
		} 
		else
		{
			
			ArrayList<SubCategoryItem> mSubCategoryItem = parseSubCategoryJsonData(jsonFile);
			if (mSubCategoryItem != null && mSubCategoryItem.size() > 0) {
				this.downloadListener.onSubCategoryDownloaded(categoryName,mSubCategoryItem);
			}
		}

	}

	/**
	 * Requires a top-level "base"; without it the result is empty. Each entry of "categories"
	 * becomes one item. For example,
	 * {"base":"b/","categories":[{"name":"N","url":"n.json","icon":"n.png"}]} gives one item with
	 * name N, json n.json, icon n.png and base b/. If an exception occurs partway, the items
	 * parsed so far are returned.
	 */
	public static ArrayList<CategoryItem> parseCategoryJsonData(String jSONStr)
	{
		ArrayList<CategoryItem> StickerItemList = new ArrayList<CategoryItem>();
		try
		{
			JSONObject jsonObject = new JSONObject(jSONStr);
			if (jsonObject.has("base"))
			{
				JSONArray jsonArrayFrames = jsonObject
						.getJSONArray("categories");
				for (int i = 0; i < jsonArrayFrames.length(); i++) 
				{
					JSONObject jsonObjectFrame = jsonArrayFrames.getJSONObject(i);
					CategoryItem stickerItem = new CategoryItem();
					if (jsonObjectFrame.has("icon")) {
						stickerItem.setIconIamgeName(jsonObjectFrame.getString("icon"));
					}
					if (jsonObjectFrame.has("name")) {
						stickerItem.setCategoryName(jsonObjectFrame.getString("name"));
					}
					if (jsonObjectFrame.has("url")) {
						stickerItem.setJsonFileName(jsonObjectFrame.getString("url"));
					}
					stickerItem.setBasePath(jsonObject.getString("base"));
					StickerItemList.add(stickerItem);
				}
			}

		} 
		catch (Exception e) 
		{
			Log.e("test", "Exception" + e);
		}

		return StickerItemList;
	}

	private ArrayList<SubCategoryItem> parseSubCategoryJsonData(String jSONStr)
	{
		ArrayList<SubCategoryItem> StickerItemList = new ArrayList<SubCategoryItem>();
		try 
		{
			JSONObject jsonObject = new JSONObject(jSONStr);
			if (jsonObject.has("base"))
			{
				JSONArray jsonArrayFrames = jsonObject
						.getJSONArray("stickers");
				for (int i = 0; i < jsonArrayFrames.length(); i++)
				{
					JSONObject jsonObjectFrame = jsonArrayFrames.getJSONObject(i);
					SubCategoryItem stickerItem = new SubCategoryItem();
					if (jsonObjectFrame.has("url")) 
					{
						// Stores a full path, base plus url. Entries without "url" are still
						// added, with no image path.
						stickerItem.setImagePath(jsonObject.getString("base")+jsonObjectFrame.getString("url"));
					}
					StickerItemList.add(stickerItem);
				}
			}

		} 
		catch (Exception e) 
		{
			Log.e("test", "Exception" + e);
		}

		return StickerItemList;
	}
	/**
	 * Removes literal backslash-r backslash-n sequences and the quotes around embedded objects
	 * (before "{" and after "}"), then deletes every "/" character.
	 */
	public static String convertStandardJSONString(String data_json) 
	{

		data_json = data_json.replaceAll("\\\\r\\\\n", "");
		data_json = data_json.replace("\"{", "{");
		data_json = data_json.replace("}\",", "},");
		data_json = data_json.replace("}\"", "}");
		data_json = data_json.replace("/", "");

		return data_json;
	}

	JsonDownloader mJsonDownloader;

	public class JsonDownloader extends AsyncTask<String, Integer, String> 
	{

		private Context mContext;

		public JsonDownloader(Context context, DownloadListener downloadListener)
		{
			mContext = context;
			StickerDownloader.this.downloadListener = downloadListener;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mProgressDialog =new ProcessProgressDialog((Activity) mContext);
		}

		@Override
		protected String doInBackground(String... params)
		{
			if (isNetworkAvailable()) 
			{
				try
				{
					URL url = new URL(params[0]);
					URLConnection conection = url.openConnection();
					conection.connect();
					// Reads through an 8 KB buffered stream in 1 KB chunks and accumulates the
					// bytes in memory.
					InputStream input = new BufferedInputStream(url.openStream(), 8192);
					try {
					byte data[] = new byte[1024];
					long total = 0;
					int unit = 1024;
					ByteArrayOutputStream	sb = new ByteArrayOutputStream();
					while (true) 
					{
						int count = input.read(data);
						if (count == -1)
							break;

						// Give up on responses of 1 MB or more
						if (total >= (1024*unit)) 
						{
							// The limit is checked before the chunk just read is added. 1024 full
							// chunks reach exactly 1048576 bytes, and any further non-empty read
							// returns "". A body of exactly 1 MB still succeeds, because the next
							// read returns -1.
							return "";
						} else {
							total += count;
							sb.write(data, 0, count);
						}
					}

					// Decodes the bytes as UTF-8.
					return sb.toString("UTF-8");
					} finally {
						// Closes the stream on every exit, including the early size-limit return.
						input.close();
					}

				} 
				catch (Exception exception)
				{
					Log.v("test", "exception " + exception);
					exception.printStackTrace();
					// Execution then falls through to return null, so onPostExecute still runs and
					// calls readJson with null.
					downloadListener.onDownloadFailed();
					if (mProgressDialog!=null) {
						mProgressDialog.dismissDialog();	
					}
					if (mProgressDialog!=null) {
						mProgressDialog.dismissDialog();
					}
				}
			} else 
			{
				if (mProgressDialog!=null) {
					mProgressDialog.dismissDialog();
				}
				// With no connection nothing is fetched, and null is returned to onPostExecute.
				downloadListener.onNetworkProblem();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if (mProgressDialog!=null) {
				// The dialog is dismissed before parsing, so it closes even when readJson makes no
				// callback.
				mProgressDialog.dismissDialog();
			}
			

			readJson(mContext, downloadListener, result);
			super.onPostExecute(result);
		}

		/**
		 * Uses the task's own context, so it works off the UI thread of the calling activity.
		 */
		private boolean isNetworkAvailable() 
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
	}

	

	/**
	 * Receives download results: onCategoryDownloaded for the "Index" name and
	 * onSubCategoryDownloaded for any other name. onDownloadFailed and onNetworkProblem are called
	 * from doInBackground.
	 */
	public interface DownloadListener
	{
		public void onDownloadProgressUpdate(int progress);

		public void onCategoryDownloaded(ArrayList<CategoryItem> mStickerCategoryList);

		public void onSubCategoryDownloaded(String categoryName, ArrayList<SubCategoryItem> mStickerItemList);

		public void onDownloadFailed();

		public void onNetworkProblem();
	}

}
