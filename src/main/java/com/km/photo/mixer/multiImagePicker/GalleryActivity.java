/*
 * Runs a photo picking screen: it reads the selection limit, the multi-select flag and the film
 * strip flag from the launching intent, then hands them with the layout views to a GalleryView. A
 * banner ad follows the activity's pause, resume and destroy. onSingleSelection ends the screen
 * with the chosen path as a result, and onPhotoSelection rewrites the counter text. onCreate
 * resets the static finish flag and onResume checks it, so a value of -1 closes the screen the
 * next time it resumes.
 */
package com.km.photo.mixer.multiImagePicker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexati.adclient.AdClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.photo.mixer.ApplicationController;
import com.km.photo.mixer.R;
import com.km.photo.mixer.filmstrips.Constant;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;

public class GalleryActivity extends Activity {

	private HListView mLinearBottomLayout;
	private TextView textviewCounter, textviewPhotoSelectionMsg;
	private LinearLayout mLinearLayoutGalleryPhotos, mLinearNext;
	private int mMaxPhotosSelection;
	private GalleryView mGalleryPhoto;
	/**
	 * Static, so one value is shared by every instance; only -1 has an effect here, where onResume
	 * reads it.
	 */
	public static int finish=0;
	AdView adView=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_collage_gallery);
		// Create an ad.
	    adView = (AdView)findViewById(R.id.adView);
	    
	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);
		mLinearBottomLayout = (HListView) findViewById(R.id.hListView1);
		mLinearLayoutGalleryPhotos = (LinearLayout) findViewById(R.id.layoutGalleryPhoto);
		mLinearNext = (LinearLayout) findViewById(R.id.scollBottom);
		textviewPhotoSelectionMsg = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
		textviewCounter = (TextView) findViewById(R.id.textview_photo_counter);
		
		boolean isMultiSelection = getIntent().getBooleanExtra(GalleryConstants.EXTRA_SHOW_DONE_BUTTON,false);
		// A multi pick that no caller waits for as a result goes on to the film strip.
		boolean isfilmstrip = getIntent().getBooleanExtra("isfilmstrip",getCallingActivity() == null);
		
		// Defaults to 3 when the intent carries no limit.
		mMaxPhotosSelection = getIntent().getIntExtra(GalleryConstants.EXTRA_MAX_COUNT, 3);
		
		// Only a limit of exactly 10 swaps in the film strip limit text; any other limit keeps the
		// layout's own text.
		if (mMaxPhotosSelection == 10) {
			textviewPhotoSelectionMsg.setText(getString(R.string.label_filmstrip_photo_selection_limit));
		}

		mGalleryPhoto = new GalleryView(this, mLinearLayoutGalleryPhotos, mLinearBottomLayout,mLinearNext, mMaxPhotosSelection,isfilmstrip);
		mGalleryPhoto.setMultiSelection(isMultiSelection);
		// In single selection mode the bottom bar and the limit message are set to GONE, so they
		// take no space in the layout.
		if(!isMultiSelection) {
			findViewById(R.id.scollBottom).setVisibility(View.GONE);
			textviewPhotoSelectionMsg.setVisibility(View.GONE);
		}
		finish=0;
		
		// Get tracker.
        Tracker t = ((ApplicationController) getApplication()).getTracker();

        // Set screen name.
        t.setScreenName("ImageDisplayScreen");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        // If AdClient reports an ad is available, it is shown as the screen opens.
        if (AdClient.isAdAvailable(getApplication())) {
			AdClient.showAd(GalleryActivity.this);
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When an ad is available, Back shows it, closes this screen and consumes the key;
		// otherwise Back falls through to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (AdClient.isAdAvailable(getApplication())) {
				AdClient.showAd(GalleryActivity.this);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Returns the chosen path under "path" and as the data Uri with RESULT_OK, then closes.
	 */
	public  void onSingleSelection(String url) {
		Intent intent=new Intent();
		intent.putExtra("path",url);
		// The Uri is the photo's MediaStore Uri: a file Uri may not leave the app in a result.
		Uri uri = Uri.fromFile(new File(url));
		// Looks up the MediaStore row whose DATA column equals the path and uses only the first
		// match's _ID; if the cursor is null or empty, the file Uri built above is kept.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=?", new String[] { url }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
			}
			cursor.close();
		}
		intent.setData(uri);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}

	public  void onPhotoSelection(int count) {
		// Zero falls into the singular branch, so it reads "0 Photo is selected."
		if(count<=1){
			textviewCounter.setText(count+" Photo is selected.");
		}else{
			textviewCounter.setText(count+" Photos are selected.");
		}
		
	}

	@Override
	protected void onResume() {
		
		Constant.STYLE=111;
		mGalleryPhoto.refresh();
		// This check comes after refresh, so the grid still reloads before a -1 flag closes the
		// screen.
		if (finish == -1) {
			finish();
		}
		if (adView != null) {
	      adView.resume();
	    }
		super.onResume();
	}
	
	
	public void onClickCloseHint(View mView) {
		// INVISIBLE keeps the message's space in the layout, unlike the GONE used in onCreate.
		textviewPhotoSelectionMsg.setVisibility(View.INVISIBLE);

	}


	@Override
	public void onPause() {
	  // The ad is paused before the activity pauses, and onResume resumes it before calling
	  // super.onResume.
	  if (adView != null) {
	      adView.pause();
	    }
	    super.onPause();
	  }


	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
	    // The ad view is destroyed before super.onDestroy runs.
	    if (adView != null) {
	      adView.destroy();
	    }
	    super.onDestroy();
	  }
	
}
