/*
 * Shows the stickers of one category in a grid, lets the user check several of them, and returns
 * the chosen image paths to the calling activity. onCreate reads the "filename" and "jsonPath"
 * extras. loadSubCategoryItemFirstTime then takes the sticker list from the shared
 * Constant.subCategoryValue cache, or downloads it through StickerDownloader and caches it.
 * fillGallery binds the list to a GridAdapter, whose toggle buttons record checked positions.
 * onDoneClick reads those positions back and returns them under "StickerpathList". The back
 * button, back key and done button each show an interstitial ad first when AdClient reports one
 * available.
 */
package com.km.photo.mixer.stickers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dexati.adclient.AdClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.photo.mixer.ApplicationController;
import com.km.photo.mixer.Constant;
import com.km.photo.mixer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class StickerSelectionActivity extends Activity {
	private GridView mGridView;
	StickerDownloader mSubCategoryDownloader;
	/**
	 * The list shown in the grid, taken from the shared cache or set by the download callback;
	 * fillGallery and the adapter both read it.
	 */
	ArrayList<SubCategoryItem> mCurrentSubcategoryList;
	private DisplayImageOptions options;
	/**
	 * Built once in onCreate so the network-problem callback can show it without creating a toast
	 * itself.
	 */
	private Toast nwToast;
	private StickerImageLoader mStickerImageLoader;
	/**
	 * Intent extras naming the category; filename is also the key looked up in the shared cache.
	 */
	String filename, jsonPath;

	AdView adView = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_selection_list);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Created before the load starts, because the download's network-problem callback shows
		// it.
		nwToast = getNwToast();

		filename = getIntent().getStringExtra("filename");
		jsonPath = getIntent().getStringExtra("jsonPath");
		mGridView = (GridView) findViewById(R.id.gridStickersCategory);

		mStickerImageLoader = StickerImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading).cacheOnDisk(true)
				.build();

		mSubCategoryDownloader = new StickerDownloader();

		// Selection is tracked by each cell's toggle button, not by item clicks.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		loadSubCategoryItemFirstTime(filename, jsonPath);

		// Get tracker.
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("StickerSelectionActivity");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		if (AdClient.isAdAvailable(getApplication())) {
			AdClient.showAd(StickerSelectionActivity.this);
		}

	}

	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void onBackPress(View v) {

		if (AdClient.isAdAvailable(getApplication())) {
			AdClient.showAd(StickerSelectionActivity.this);
		}
		finish();
	}

	/**
	 * Back is only intercepted when an ad is available: the ad is shown, the activity finishes,
	 * and true stops default handling from acting again. Otherwise default handling applies, which
	 * finishes normally.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& AdClient.isAdAvailable(getApplication())) {

			AdClient.showAd(StickerSelectionActivity.this);
			finish();
			onKeyDown = true;
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}

		return onKeyDown;
	}

	/**
	 * Each cache entry is a one-key map, and the first map holding filename wins. For example,
	 * with cached maps for "animals" and "hats" and filename "hats", the second map supplies the
	 * list and nothing is downloaded. A null or empty cache, or no match, falls through to a
	 * download.
	 */
	private void loadSubCategoryItemFirstTime(String filename, String jsonPath) {
		boolean isDataAvailable = false;

		if (Constant.subCategoryValue != null
				&& Constant.subCategoryValue.size() > 0) {

			for (int i = 0; i < Constant.subCategoryValue.size(); i++) {
				HashMap<String, ArrayList<SubCategoryItem>> value = Constant.subCategoryValue
						.get(i);
				if (value.containsKey(filename)) {
					mCurrentSubcategoryList = value.get(filename);
					isDataAvailable = true;
					break;
				}
			}

			if (isDataAvailable) {
				fillGallery();
			} else {
				getSubCategoryItem(filename, jsonPath);
			}
		} else {
			getSubCategoryItem(filename, jsonPath);
		}

	}

	/**
	 * The lint suppression covers creating the toast here without showing it; it is shown later,
	 * centered and long.
	 */
	@SuppressLint("ShowToast")
	private Toast getNwToast() {
		Toast nw = Toast.makeText(this, getString(R.string.check_ntwrk),
				Toast.LENGTH_LONG);
		nw.setGravity(Gravity.CENTER, 0, 0);
		return nw;
	}

	/**
	 * A network problem shows the toast and closes the screen, while a failure closes it silently.
	 * Progress and category callbacks are ignored.
	 */
	private void getSubCategoryItem(String fileName, String jsonPath) {
		
		mSubCategoryDownloader.DownloadJson(StickerSelectionActivity.this,
				new StickerDownloader.DownloadListener() {

					@Override
					public void onNetworkProblem() {
						nwToast.show();
						finish();

					}

					@Override
					public void onDownloadProgressUpdate(int downloadedPercent) {

					}

					@Override
					public void onDownloadFailed() {
						finish();
					}

					@Override
					public void onCategoryDownloaded(
							ArrayList<CategoryItem> mStickerCategoryList) {

					}

					@Override
					public void onSubCategoryDownloaded(String categoryName,
							ArrayList<SubCategoryItem> mStickerCategoryList) {

						mCurrentSubcategoryList = mStickerCategoryList;
						HashMap<String, ArrayList<SubCategoryItem>> m = new HashMap<String, ArrayList<SubCategoryItem>>();
						m.put(categoryName, mStickerCategoryList);
						// Cached under the category name the downloader reports, so
						// loadSubCategoryItemFirstTime can serve a later visit without the
						// network.
						Constant.subCategoryValue.add(m);
						fillGallery();
					}
				}, fileName, jsonPath);

	}

	/**
	 * A non-empty list gets a fresh adapter, which drops any earlier check state. A null or empty
	 * list hides the grid and finishes with no result set.
	 */
	private void fillGallery() {
		mGridView.setVisibility(View.VISIBLE);
		if (mCurrentSubcategoryList != null && mCurrentSubcategoryList.size() > 0) {
			gridAdapter = new GridAdapter(StickerSelectionActivity.this,
					mCurrentSubcategoryList);
			mGridView.setAdapter(gridAdapter);
		}
		if (mCurrentSubcategoryList == null
				|| mCurrentSubcategoryList.size() <= 0) {
			mGridView.setVisibility(View.INVISIBLE);
			finish();
		}
	}

	/**
	 * Stays null until fillGallery binds a non-empty list; onDoneClick checks for that.
	 */
	private GridAdapter gridAdapter;

	/**
	 * Keeps only checked stickers whose image loadImageSync can return. For example, if three are
	 * checked and one fails to load, two paths are returned. With nothing checked, a toast asks
	 * for a selection and the screen stays open.
	 */
	public void onDoneClick(View v) {
		ArrayList<SubCategoryItem> selectedItems = gridAdapter != null ? gridAdapter
				.getCheckedItems() : new ArrayList<SubCategoryItem>();
		ArrayList<String> stickerPath = new ArrayList<String>();
		if (selectedItems.size() > 0) {
			for (int i = 0; i < selectedItems.size(); i++) {
				if (mStickerImageLoader.loadImageSync(selectedItems.get(i)
						.getImagePath()) == null) {
					continue;
				} else {
					stickerPath.add(selectedItems.get(i).getImagePath());
				}
			}
			// When every checked image fails, the extra is null rather than an empty list, still
			// with RESULT_OK.
			if (stickerPath.size() < 1) {
				stickerPath.clear();
				stickerPath = null;
			}
			if (AdClient.isAdAvailable(getApplication())) {
				AdClient.showAd(StickerSelectionActivity.this);
			}
			Intent intent = new Intent();
			intent.putExtra("StickerpathList", stickerPath);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(StickerSelectionActivity.this,
					"Please select Stickers", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Check state lives in mSparseBooleanArray keyed by grid position; positions never set read as
	 * false.
	 */
	public class GridAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		ArrayList<SubCategoryItem> mList;
		SparseBooleanArray mSparseBooleanArray;

		public GridAdapter(Context context, ArrayList<SubCategoryItem> mImageList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mSparseBooleanArray = new SparseBooleanArray();
			mList = new ArrayList<SubCategoryItem>();
			// Keeps the caller's list itself, so counts and checked items follow
			// mCurrentSubcategoryList.
			this.mList = mImageList;
		}

		/**
		 * Returned in grid-position order.
		 */
		public ArrayList<SubCategoryItem> getCheckedItems() {
			ArrayList<SubCategoryItem> mTempArry = new ArrayList<SubCategoryItem>();
			for (int i = 0; i < mList.size(); i++) {
				if (mSparseBooleanArray.get(i)) {
					mTempArry.add(mList.get(i));
				}
			}
			return mTempArry;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled cell is offered; recycled cells are rebound below.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.sticker_row_multiphoto_item, null);
			}
			ToggleButton mButton = (ToggleButton) convertView
					.findViewById(R.id.toggleButton1);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			mStickerImageLoader.displayImage(mList.get(position).getImagePath(),
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});

			// The tag is updated before setChecked. A recycled button may still carry the shared
			// listener, and it must record under the new position, writing back the value just
			// read.
			mButton.setTag(Integer.valueOf(position));
			mButton.setChecked(mSparseBooleanArray.get(position));
			mButton.setOnCheckedChangeListener(mCheckedChangeListener);
			return convertView;
		}

		/**
		 * One listener shared by every button; it finds the position through the button's tag.
		 */
		CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mSparseBooleanArray.put((Integer) buttonView.getTag(),
						isChecked);
			}
		};
	}

	/**
	 * Forwards the activity lifecycle to the banner: pause before super, resume after super,
	 * destroy before super.
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}
