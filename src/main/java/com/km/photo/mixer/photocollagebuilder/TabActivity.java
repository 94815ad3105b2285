/*
 * Hosts three photo-source tabs (local, web and template), each backed by a panel object that
 * onCreate builds over its own RelativeLayout. Each tab click shows its panel, hides the other
 * two, sets its button text black and gives it the selected background. An AdClient ad is shown on
 * creation, on each tab click and on back press whenever one is available. A banner AdView loads
 * unless BillingHelper reports an in-app purchase, and follows pause, resume and destroy. onResume
 * decides from files on disk whether the template tab is visible.
 */
package com.km.photo.mixer.photocollagebuilder;

import com.dexati.adclient.AdClient;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.photo.mixer.R;
import com.km.photo.mixer.iap.BillingHelper;
import com.km.photo.mixer.photocollagebuilder.view.LocalPhotoPicker;
import com.km.photo.mixer.photocollagebuilder.view.TemplatePhotoGridView;
import com.km.photo.mixer.photocollagebuilder.view.WebImageGridView;

import java.io.File;
import java.io.FilenameFilter;

public class TabActivity extends Activity {
	
	/**
	 * Black text marks the selected tab and dark gray the others; the click handlers keep that
	 * set.
	 */
	Button localButton, remoteButton, templateButton;
	private LocalPhotoPicker localPanel;
	private WebImageGridView remotePanel;
	private TemplatePhotoGridView templatePanel;
	
	private RelativeLayout localLayout, remoteLayout, templateLayout;
	
	/**
	 * Holds the most recently created instance. It is set in onCreate and cleared in onDestroy.
	 */
	public static Activity currentActivity;
	
	/**
	 * Assigned in onCreate; the lifecycle methods check it for null before forwarding pause,
	 * resume and destroy.
	 */
	AdView adView = null;

	/**
	 * Sends a view click down the same path as the back key, so the ad check in onBackPressed
	 * applies to it too.
	 */
	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The ad is asked for before super.onBackPressed, which by default finishes this activity.
		if (AdClient.isAdAvailable(getApplication()))  {
			AdClient.showAd(this);
		}
		super.onBackPressed();
	}
	
	public void onClickLocalPhoto(View v) {
			localPanel.setVisible(true);		
			remotePanel.setContainerVisible(false);		
			templatePanel.setContainerVisible(false);
		
		localButton.setTextColor(Color.BLACK);
		remoteButton.setTextColor(Color.DKGRAY);
		templateButton.setTextColor(Color.DKGRAY);
		
		// Only the chosen tab gets the tab_selected drawable; the other two go transparent.
		findViewById(R.id.button_local_photo).setBackgroundResource(R.drawable.tab_selected);
		findViewById(R.id.button_remote_photo).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.button_template).setBackgroundColor(Color.TRANSPARENT);
		
		if (AdClient.isAdAvailable(getApplication()))  {
			AdClient.showAd(this);
		}
	}
	
	public void onClickRemotePhoto(View v) {
		// Images load only with a network, but the tab still switches to the remote panel either
		// way; loadImages is called again on every click.
		if (remotePanel.isNetworkAvailable()) {
			remotePanel.loadImages();
		}
		
		localPanel.setVisible(false);		
		remotePanel.setContainerVisible(true);		
		templatePanel.setContainerVisible(false);	
		
		localButton.setTextColor(Color.DKGRAY);
		remoteButton.setTextColor(Color.BLACK);
		templateButton.setTextColor(Color.DKGRAY);
		
		findViewById(R.id.button_remote_photo).setBackgroundResource(R.drawable.tab_selected);
		findViewById(R.id.button_local_photo).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.button_template).setBackgroundColor(Color.TRANSPARENT);
		
		if (AdClient.isAdAvailable(getApplication()))  {
			AdClient.showAd(this);
		}
	}
	
	public void onClickTemplate(View v) {
		localPanel.setVisible(false);		
		remotePanel.setContainerVisible(false);		
		templatePanel.setContainerVisible(true);	
		
		localButton.setTextColor(Color.DKGRAY);
		remoteButton.setTextColor(Color.DKGRAY);
		templateButton.setTextColor(Color.BLACK);
		findViewById(R.id.button_remote_photo).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.button_local_photo).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.button_template).setBackgroundResource(R.drawable.tab_selected);
		
		if (AdClient.isAdAvailable(getApplication()))  {
			AdClient.showAd(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		
		// Set before anything else can fail, so other code sees this instance as soon as it is
		// created.
		currentActivity = this;
		adView = (AdView)this.findViewById(R.id.adView);
		// Request for Ads
		if (!BillingHelper.isInAppPurchased(this)){
			AdRequest adRequest = new AdRequest.Builder().build();
			
	        // Start loading the ad in the background.
	        adView.loadAd(adRequest);
		}else {
			adView.setVisibility(View.GONE);
		}
        
		localButton = (Button)findViewById(R.id.button_local_photo);
		remoteButton = (Button)findViewById(R.id.button_remote_photo);
		templateButton = (Button)findViewById(R.id.button_template);
		
		localLayout = (RelativeLayout)findViewById(R.id.layout_local_photo);		
		remoteLayout = (RelativeLayout)findViewById(R.id.layout_remote_photo);
		templateLayout = (RelativeLayout)findViewById(R.id.layout_template_photo);
		
		// The click handlers call into these panels, so they rely on onCreate having built all
		// three.
		localPanel = new LocalPhotoPicker(this, localLayout);		
		remotePanel = new WebImageGridView(this, remoteLayout);		
		templatePanel = new TemplatePhotoGridView(this, templateLayout);
		
		if (AdClient.isAdAvailable(getApplication()))  {
			AdClient.showAd(this);
		}
	}

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
		// ImageLoader is a shared singleton, so clearing its disk cache and stopping it here
		// affects every other user in the process.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().stop();
		// Cleared only if it still points here, so destroying an older instance does not wipe the
		// reference a newer one set.
		if (currentActivity == this) {
			currentActivity = null;
		}
        super.onDestroy();
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Pause the AdView.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The template tab appears only if the app's external Pictures directory holds
		// lumora/collagephoto/.template with at least one .png file. The check runs on every
		// resume, so templates added while the activity was away show up.
		String dirPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ File.separator +"lumora"+ File.separator +"collagephoto"+ File.separator +".template";
		File templateDir = new File(dirPath);
		if (templateDir.exists()) {
			FilenameFilter imgFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename)
				{
					// The match ignores case, so both "a.png" and "A.PNG" count.
					if (filename.toLowerCase().endsWith(".png"))
						return true;
					else
						return false;
				}
			};
			File[] files = templateDir.listFiles(imgFilter);
			if (files.length > 0) {
				// Photos are reloaded on each resume while at least one PNG is present.
				templatePanel.loadPhotos(this);
				templateButton.setVisibility(View.VISIBLE);
			} else {
				// The directory exists but holds no PNG, so the tab is hidden as if it were
				// missing.
				templateButton.setVisibility(View.GONE);
			}
		} else {
			templateButton.setVisibility(View.GONE);
		}
		
		// Resume the AdView.
        if (adView != null) {
            adView.resume();
        }
	}
}
