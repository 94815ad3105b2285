/*
 * Frame browser. onCreate reads the flags and the filePathList extra, sorts the paths ignoring
 * case and shows them in a ViewPager through ImagePagerAdapter, with two side ImageViews
 * previewing the previous and next files. The page listener refreshes the previews on every scroll
 * and jumps between the first and last pages so paging loops. The touch listener turns a tap
 * without scrolling into a pager click, which opens the editor. After a pause, onResume rebuilds
 * the adapter and returns the pager to the saved index.
 */
package com.km.photo.mixer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.dexati.adclient.AdClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.photo.mixer.flickr.FlickrActivity;
import com.km.photo.mixer.freecollage.bean.CollageLayout;
import com.km.photo.mixer.freecollage.bean.CollageStorage;
import com.km.photo.mixer.iap.BillingHelper;
import com.km.photo.mixer.pager.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FrameSelectionScreen extends Activity{

	private ViewPager pager;
	/**
	 * Sorted once in onCreate. Page indexes, preview lookups and the frameindex passed to the
	 * editor all follow this sorted order, and onDestroy clears the list.
	 */
	ArrayList<String> filePaths;
	/**
	 * openEditor indexes this with the same page index as filePaths, so it needs at least as many
	 * entries as there are pages.
	 */
	private List<CollageLayout> frameItems;
	int currentIndex;
	private int currentPage;
	/**
	 * onPageScrolled sets this, and a handled touch clears it. While it is true, ACTION_UP is not
	 * treated as a click.
	 */
	private boolean pageScrolled;
	private int scrollState;
	private ImageView nextImage;
	private ImageView prevImage;
	private boolean isCollage;
	private boolean isForPaste = false;
	private int frameCategory;

	ImagePagerAdapter adapter;

	private ImageLoader imageLoader;

	/**
	 * Builds a fresh adapter from filePaths and sets it on the pager, then refreshes the previews
	 * for the current page.
	 */
	private void setupAdapter() {

		adapter = new ImagePagerAdapter(FrameSelectionScreen.this, filePaths);
		adapter.refresh();

		pager.setAdapter(adapter);
		loadAdjacentImages();
	}

	public void openEditor() {

		Intent editIntent;
		// A frame whose base width is less than its base height opens EditScreen. An equal or
		// wider frame opens EditLandscapeScreen.
		currentIndex = pager.getCurrentItem();
		if (frameItems.get(pager.getCurrentItem()).getBaseWidth() < frameItems.get(
				currentIndex).getBaseHeight()) {
			editIntent = new Intent(FrameSelectionScreen.this, EditScreen.class);
		} else {
			editIntent = new Intent(FrameSelectionScreen.this,
					EditLandscapeScreen.class);
		}
		editIntent.putExtra("frameindex", currentIndex);
		editIntent.putExtra("isCollage", isCollage);
		editIntent.putExtra("filePath", filePaths.get(currentIndex));
		editIntent.putStringArrayListExtra("filePathList", filePaths);
		startActivity(editIntent);

	}

	/**
	 * Previews wrap at both ends. With 5 files, page 0 shows file 4 as previous, and page 4 shows
	 * file 3 as previous and file 0 as next. With a single file, that file is its own previous and
	 * next.
	 */
	public void loadAdjacentImages() {

		// filePaths must not be empty, because each branch reads an element from it.
		if (pager.getCurrentItem() == 0) {
			String uri = "file://"
					+ filePaths.get(filePaths.size()-1);
			imageLoader.displayImage(uri, prevImage);
			Log.e("Stage", "One");

		} else{
			String uri = "file://"
					+ filePaths.get(pager.getCurrentItem()-1);
			imageLoader.displayImage(uri, prevImage);
			Log.e("Stage", "two");
		}

		// On the last page the previous preview is loaded again from index size-2, clamped to 0 by
		// Math.max so a one-file list still reads index 0.
		if (pager.getCurrentItem() >= filePaths.size() - 1) {
			nextImage.setImageResource(0);
			String uri = "file://"
					+ filePaths.get(Math.max(filePaths.size() - 2, 0));
			String uri2 = "file://"
					+ filePaths.get(0);
			imageLoader.displayImage(uri, prevImage);
			imageLoader.displayImage(uri2, nextImage);
			Log.e("Stage", "three");

		} else {
			Log.e("FrameSelection","index"+pager.getCurrentItem());
			String uri2 = "file://"
					+ filePaths.get(pager.getCurrentItem()+1);
			imageLoader.displayImage(uri2, nextImage);
			Log.e("Stage", "four");
		}
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (AdClient.isAdAvailable(getApplication())) {
			AdClient.showAd(this);
		}
		super.onBackPressed();
	}

	public void onClickSearch(View view) {
		Intent intent = new Intent(this, FlickrActivity.class);
		intent.putExtra("isCollage", isCollage);
		intent.putExtra("frame_category", frameCategory);
		intent.putExtra("isForPaste", isForPaste);
		startActivity(intent);
	}
	AdView adView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_frame_selection);
		adView = (AdView) findViewById(R.id.adView);
		if (!BillingHelper.isInAppPurchased(this)) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}
		
		imageLoader = ImageLoader.getInstance();

		Intent intent = getIntent();
		isForPaste = intent.getBooleanExtra("paste_photo", false);
		isCollage = intent.getBooleanExtra("isCollage", false);
		frameCategory = intent.getIntExtra("frame_category", 101);

		pager = (ViewPager) findViewById(R.id.pager);
		nextImage = (ImageView) findViewById(R.id.imgView_nextImage);
		prevImage = (ImageView) findViewById(R.id.imgView_prevImage);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				pageScrolled = true;
				loadAdjacentImages();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// handlePageSelected runs before scrollState is updated, so isSettling tests the
				// previous state. The wrap happens when the pager goes idle (state 0) from any
				// state except settling.
				handlePageSelected(state);
				scrollState = state;
			}

			@Override
			public void onPageSelected(int index) {
				currentPage = index;

			}

			// The parameter is the scroll state and hides the field of the same name here.
			// wrapAround reads the field, which onPageSelected sets.
			private void handlePageSelected(int currentPage) {
				if (currentPage == 0) {
					wrapIfNotSettling();
				}
			}
			private boolean isSettling() {
				return scrollState == ViewPager.SCROLL_STATE_SETTLING;
			}

			private void wrapIfNotSettling() {
				if (isSettling()) {
					return;
				}
				wrapAround();
			}

			// Jumps between the first and last page so the pager loops.
			private void wrapAround() {
				// Example: with 5 pages, going idle on page 0 jumps to page 4, and going idle on
				// page 4 jumps to page 0, both without animation.
				int lastIndex = pager.getAdapter().getCount() - 1;
				
				if (currentPage == 0) {
					pager.setCurrentItem(lastIndex, false);
				} else if (currentPage == lastIndex) {
					pager.setCurrentItem(0, false);
				}
			}
		});

		// A touch that ends without a page scroll counts as a click.
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every path returns false, so the pager still handles the touch itself.
				// ACTION_DOWN reaches the reset below, so each new gesture starts with
				// pageScrolled false.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					if (pageScrolled){
						return false;
					}
					v.performClick();
					break;
				default:
					return false;
				}
				pageScrolled = false;
				return false;
			}
		});

		pager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				FrameSelectionScreen.this.openEditor();
			}
		});	
		
		// The intent must carry extras with filePathList, because the list is read and sorted with
		// no null check.
		filePaths = getIntent().getExtras().getStringArrayList("filePathList");
		Collections.sort(filePaths,new Comparator<String>() {  
			@Override  
			public int compare(String object1,String object2){  
				return object1.compareToIgnoreCase(object2);  
			}  
		});  
		frameItems = CollageStorage.layouts;
		setupAdapter();
		if (AdClient.isAdAvailable(getApplication())) {
			AdClient.showAd(this);
		}
	}

	@Override
	public void onDestroy() {

		if (filePaths.size() > 0)
			filePaths.clear();
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public void onNext(View v) {
		// Example: with 5 files, Next on page 4 goes to page 0, and Previous on page 0 goes to
		// page 4.
		if (pager.getCurrentItem() == filePaths.size()-1) {
			pager.setCurrentItem(0);
		} else {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
		if (AdClient.isAdAvailable(getApplication())) {
			AdClient.showAd(this);
		}
	}
	boolean paused;
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		// Saves the page so that onResume, which runs only after this sets paused, can return the
		// rebuilt pager to it.
		currentIndex = pager.getCurrentItem();
		paused = true;
		super.onPause();

	}

	public void onPrevious(View v) {
		if (pager.getCurrentItem() == 0) {
			pager.setCurrentItem(filePaths.size()-1);
		} else {
			pager.setCurrentItem(pager.getCurrentItem()-1);
		}
		if (AdClient.isAdAvailable(getApplication())) {
			AdClient.showAd(this);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Only after a pause: the adapter is rebuilt and the pager returns to currentIndex.
		// currentIndex is set in openEditor and in onPause, so it holds the page last viewed.
		if (paused) {
			paused = false;
			setupAdapter();
			pager.setCurrentItem(currentIndex);
		}
		if (adView != null) {
			adView.resume();
		}
	}

}
