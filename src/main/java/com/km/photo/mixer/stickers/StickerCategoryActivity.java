/*
 * Shows a grid of sticker categories, taken from the shared Constant.mStickerCategoryList cache or
 * downloaded as the "Index" JSON through StickerDownloader, whose DownloadListener callbacks
 * return here. Tapping a category starts StickerSelectionActivity with request code 1001, passing
 * the category name and the JSON path. If that activity returns a sticker path list, the list is
 * passed on as this activity's result and the activity finishes. Connection failures show a
 * centred toast and close the screen. The class also runs a banner AdView through the activity
 * lifecycle, sends an analytics screen hit and shows an AdClient ad on entry and on back.
 */
package com.km.photo.mixer.stickers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class StickerCategoryActivity extends Activity implements StickerDownloader.DownloadListener
{

	private GridStickersCategoryAdapter GridStickersCategoryAdapter;
	private GridView mGridStickersCategory;
	private StickerDownloader mStickerDownloader;
	private DisplayImageOptions options;
	private StickerImageLoader mStickerImageLoader;
	/**
	 * Both toasts are built in onCreate before getCategoryData, because download callbacks and
	 * onStop use them. nwToast means no connection; limitedNWToast means connected but the
	 * download failed.
	 */
	private Toast nwToast,limitedNWToast;
	
	
	
	AdView adView=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_category);

		adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	  
		nwToast = getNwToast();
		limitedNWToast = getLimitedNwToast();
		mStickerDownloader = new StickerDownloader();
		// Must run after the downloader and toasts exist, because every branch of getCategoryData
		// uses one of them.
		getCategoryData();
		
		Tracker    t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("StickerCategoryActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		if (AdClient.isAdAvailable(getApplication())) {
		    AdClient.showAd(StickerCategoryActivity.this);
		}
		
	}


		 /**onBackPress action.*/
	 public void onBackPress(View v)
	 {
		 if (AdClient.isAdAvailable(getApplication())) {
		      AdClient.showAd(StickerCategoryActivity.this);
		 }
		 finish();
	 }

	
	/**
	 * A cached non-empty list is shown at once, without network. Otherwise the index is downloaded
	 * asynchronously and the grid is filled later by onCategoryDownloaded. Passing "Index" as the
	 * name makes StickerDownloader.readJson parse the result as categories.
	 */
	private void getCategoryData()
	{
		if (Constant.mStickerCategoryList!= null && Constant.mStickerCategoryList.size()>0) 
		{
			fillCategory();
		}
		else 
		{
			if (!isNetworkAvailable()) 
			{

				nwToast.show();
				finish();
			}
			else
			{
				mStickerDownloader.DownloadJson(StickerCategoryActivity.this, StickerCategoryActivity.this,"Index","http://stickers.sticker-provider.example/v1/index.json");
			}
		}
	}
	
	@SuppressLint("ShowToast") private Toast getNwToast() 
	{
		Toast nw = Toast.makeText(this, getString(R.string.check_ntwrk), Toast.LENGTH_LONG);
		nw.setGravity(Gravity.CENTER, 0, 0);
		return nw;

	}
	
	@SuppressLint("ShowToast") private Toast getLimitedNwToast() 
	{
		Toast nw = Toast.makeText(this, getString(R.string.limited_ntwrk_problem), Toast.LENGTH_LONG);
		nw.setGravity(Gravity.CENTER, 0, 0);
		return nw;

	}
	
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when there is an active network and it reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	@Override
	protected void onStop() {
		nwToast.cancel();
		super.onStop();
	}
	
	
	@Override
	public void onCategoryDownloaded(ArrayList<CategoryItem> stickerCategoryList) 
	{
		// Caching the list in Constant lets later launches of this screen skip the download in
		// getCategoryData.
		Constant.mStickerCategoryList=stickerCategoryList;
		fillCategory();
	}
	
	
	/**
	 * Progress is not shown; the progress dialog only plays its animation.
	 */
	@Override
	public void onDownloadProgressUpdate(int progress) 
	{

	}

	@Override
	public void onDownloadFailed() 
	{
		// Picks the message by current connectivity: no connection shows nwToast, a live
		// connection shows limitedNWToast. Both cases close the screen.
		if (!isNetworkAvailable()) 
		{
			nwToast.show();
		}
		else
		{
			limitedNWToast.show();
		}
		finish();
	}

	@Override
	public void onNetworkProblem() 
	{
		// Connectivity is checked again here, so if a connection has come back since the check in
		// doInBackground, the screen stays open with no grid.
		if (!isNetworkAvailable()) 
		{
			nwToast.show();
			finish();
		}
	}
	
	/**
	 * Left empty because this screen only ever requests the "Index" JSON, which produces category
	 * results.
	 */
	@Override
	public void onSubCategoryDownloaded(String categoryName,ArrayList<SubCategoryItem> mStickerCategoryList) 
	{

	}
	
	private void fillCategory() 
	{
		
		// Runs either from onCreate (cached list) or from the download callback, and builds a new
		// adapter from Constant.mStickerCategoryList each time.
		mGridStickersCategory = (GridView) findViewById(R.id.gridStickersCategory);
		mStickerImageLoader = StickerImageLoader.getInstance();
		// The loading drawable is shown while an icon loads and also when its URI is empty. Loaded
		// icons are cached on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading).cacheOnDisk(true).build();
		
		GridStickersCategoryAdapter = new GridStickersCategoryAdapter(StickerCategoryActivity.this, Constant.mStickerCategoryList);
		mGridStickersCategory.setAdapter(GridStickersCategoryAdapter);
		mGridStickersCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
			{
				String filename = Constant.mStickerCategoryList.get(position).getCategoryName();
				// Plain concatenation with no separator, so the base must end with one: base "a/"
				// and file "b.json" give "a/b.json".
				String jsonPath = Constant.mStickerCategoryList.get(position).getBasePath()+Constant.mStickerCategoryList.get(position).getJsonFileName();
				Intent intent = new Intent(StickerCategoryActivity.this,StickerSelectionActivity.class);
				intent.putExtra("filename", filename);
				intent.putExtra("jsonPath", jsonPath);
				startActivityForResult(intent, 1001);
			}
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		try 
        {
			
	      // Only a successful result from request 1001 is handled; a cancelled selection leaves
	      // this screen open.
	      if (resultCode==RESULT_OK && requestCode == 1001 ) 
	      {
	    	  ArrayList<String> stickerPath = data.getStringArrayListExtra("StickerpathList");
	    	  // A missing list is treated like a network failure: the toast is shown and the
	    	  // screen finishes with no result set.
	    	  if (stickerPath!=null) 
	    	  {
	    		  Intent intent = new Intent();
		    	  // The list is passed on under the same "StickerpathList" key, so this activity's
		    	  // caller reads it the same way this activity reads StickerSelectionActivity's
		    	  // result.
		    	  intent.putExtra("StickerpathList",stickerPath);
		    	  setResult(Activity.RESULT_OK, intent);
		    	  finish();
			  }
	    	  else
	    	  {
	    		  nwToast.show();
					finish();
			  }
	    	  
		  }
		} 
        catch (Exception e)
        {
		}
	  
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
        	// When an ad is available, the key is consumed after showing the ad and finishing.
        	// Otherwise default back handling runs with no ad.
        	if (AdClient.isAdAvailable(getApplication())) {
      		     AdClient.showAd(StickerCategoryActivity.this);
      		     finish();
      		     return true;
      		  }
            
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onPause() 
	{
		// The AdView is paused, resumed and destroyed together with the activity, and each call is
		// skipped if the view was never found.
		if (adView != null) 
		{
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		if (adView != null) 
		{
			adView.resume();
		}
	}

	@Override
	public void onDestroy() 
	{
		if (adView != null) 
		{
			adView.destroy();
		}
		super.onDestroy();
	}
	
	
	 /**
	  * Binds each CategoryItem to a grid cell showing its name and an icon loaded from base path
	  * plus icon name. It keeps the list reference it is given, so it reads the cached Constant
	  * list directly.
	  */
	 public class GridStickersCategoryAdapter extends BaseAdapter 
	 {

			Context mContext;
			LayoutInflater mInflater;
			ArrayList<CategoryItem> mCategoryItemList;

			public GridStickersCategoryAdapter(Context context,ArrayList<CategoryItem> imageList) 
			{

				this.mContext = context;
				mInflater = LayoutInflater.from(mContext);
				mCategoryItemList= new ArrayList<CategoryItem>();
				// Replaces the empty list created on the line above with the caller's list.
				this.mCategoryItemList = imageList;

			}

			public int getCount()
			{
				return mCategoryItemList.size();
			}

			public Object getItem(int position)
			{
				// Returns no item; the click handler reads the cached list by position instead.
				return null;
			}

			public long getItemId(int position)
			{
				return position;
			}

			public View getView(final int position, View convertView,ViewGroup parent) 
			{
				// Recycled cells are reused, and a layout is inflated only for a new cell.
				if (convertView == null) 
				{
					convertView = mInflater.inflate(R.layout.sticker_row_category_item, null);
				}

				ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
				TextView textviewStickername = (TextView)convertView.findViewById(R.id.textview_category_name);
				textviewStickername.setText(mCategoryItemList.get(position).getCategoryName());
				// Relies on mStickerImageLoader and options, which fillCategory sets before
				// attaching this adapter. The icon loads asynchronously into the cell, and the
				// listener only defers to the default behaviour.
				mStickerImageLoader.displayImage(mCategoryItemList.get(position).getBasePath()+mCategoryItemList.get(position).getIconIamgeName(),imageView,options, new SimpleImageLoadingListener() 
				{
					@Override
					public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) 
					{
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
				});
				return convertView;
			}
		}
}
