/*
 * Shows the collage layout chooser and starts StickerActivity with the chosen frame. Each onPhotos
 * handler stores one frame drawable id in selectedFrame and launches at once, passing it under the
 * "frame" extra. A banner AdView is loaded unless the in-app purchase is present, and it follows
 * the activity's pause, resume and destroy. An AdClient ad is shown on create and on back whenever
 * one is available.
 */
package com.km.photo.mixer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.photo.mixer.iap.BillingHelper;

public class StyleChooserActivity extends Activity
{
	AdView adView = null;
	LinearLayout photos2Layout;
	LinearLayout photos3Layout;
	LinearLayout photos4Layout;
	LinearLayout photos5Layout;
	LinearLayout photos6Layout;

	/**
	 * Default frame; each handler replaces it before the launch.
	 */
	int selectedFrame = R.drawable.frame2_1;

	/**
	 * Reads selectedFrame at call time, so it must be set first, as every handler does.
	 */
	private void startStickerActivity()
	{
		Intent intent = new Intent();
		intent.setClass(StyleChooserActivity.this, StickerActivity.class);
		// The extra carries a drawable resource id, not a bitmap.
		intent.putExtra("frame", selectedFrame);
		startActivity(intent);
	}

	public void onBackClick(View v)
	{
		onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		// The ad is shown before super.onBackPressed finishes the activity.
		if(AdClient.isAdAvailable(getApplication()))
		{
			AdClient.showAd(StyleChooserActivity.this);
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typeselector);
		adView = (AdView) findViewById(R.id.adView);
		
		// Buyers get no ad request, and the banner is removed from the layout with GONE.
		if (!BillingHelper.isInAppPurchased(StyleChooserActivity.this))
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		else
		{
			adView.setVisibility(View.GONE);
		}		
		
		photos2Layout = (LinearLayout) findViewById(R.id.photos2layout);
		photos3Layout = (LinearLayout) findViewById(R.id.photos3layout);
		photos4Layout = (LinearLayout) findViewById(R.id.photos4layout);
		photos5Layout = (LinearLayout) findViewById(R.id.photos5layout);
		photos6Layout = (LinearLayout) findViewById(R.id.photos6layout);

		// This ad attempt runs on every create, including when the activity is recreated.
		if(AdClient.isAdAvailable(getApplication()))
		{
			AdClient.showAd(StyleChooserActivity.this);
		}
		
	}

	@Override
	public void onDestroy()
	{
		if (adView != null)
		{
			// Releases the banner before the activity is torn down.
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		if (adView != null)
		{
			// Pauses the banner while the activity is not in front; onResume resumes it.
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Handler names give the photo count and then the style number: onPhotos21 picks frame2_1,
	 * onPhotos36 picks frame3_6, and so on up to six photos with six styles each.
	 */
	public void onPhotos21(View view)
	{
		selectedFrame = R.drawable.frame2_1;
		startStickerActivity();
	}

	public void onPhotos22(View view)
	{
		selectedFrame = R.drawable.frame2_2;
		startStickerActivity();
	}

	public void onPhotos23(View view)
	{
		selectedFrame = R.drawable.frame2_3;
		startStickerActivity();
	}

	public void onPhotos24(View view)
	{
		selectedFrame = R.drawable.frame2_4;
		startStickerActivity();
	}

	public void onPhotos25(View view)
	{
		selectedFrame = R.drawable.frame2_5;
		startStickerActivity();
	}

	public void onPhotos26(View view)
	{
		selectedFrame = R.drawable.frame2_6;
		startStickerActivity();
	}

	public void onPhotos31(View view)
	{
		selectedFrame = R.drawable.frame3_1;
		startStickerActivity();
	}

	public void onPhotos32(View view)
	{
		selectedFrame = R.drawable.frame3_2;
		startStickerActivity();
	}

	public void onPhotos33(View view)
	{
		selectedFrame = R.drawable.frame3_3;
		startStickerActivity();
	}

	public void onPhotos34(View view)
	{
		selectedFrame = R.drawable.frame3_4;
		startStickerActivity();
	}

	public void onPhotos35(View view)
	{
		selectedFrame = R.drawable.frame3_5;
		startStickerActivity();
	}

	public void onPhotos36(View view)
	{
		selectedFrame = R.drawable.frame3_6;
		startStickerActivity();
	}

	public void onPhotos41(View view)
	{
		selectedFrame = R.drawable.frame4_1;
		startStickerActivity();
	}

	public void onPhotos42(View view)
	{
		selectedFrame = R.drawable.frame4_2;
		startStickerActivity();
	}

	public void onPhotos43(View view)
	{
		selectedFrame = R.drawable.frame4_3;
		startStickerActivity();
	}

	public void onPhotos44(View view)
	{
		selectedFrame = R.drawable.frame4_4;
		startStickerActivity();
	}

	public void onPhotos45(View view)
	{
		selectedFrame = R.drawable.frame4_5;
		startStickerActivity();
	}

	public void onPhotos46(View view)
	{
		selectedFrame = R.drawable.frame4_6;
		startStickerActivity();
	}

	public void onPhotos51(View view)
	{
		selectedFrame = R.drawable.frame5_1;
		startStickerActivity();
	}

	public void onPhotos52(View view)
	{
		selectedFrame = R.drawable.frame5_2;
		startStickerActivity();
	}

	public void onPhotos53(View view)
	{
		selectedFrame = R.drawable.frame5_3;
		startStickerActivity();
	}

	public void onPhotos54(View view)
	{
		selectedFrame = R.drawable.frame5_4;
		startStickerActivity();
	}

	public void onPhotos55(View view)
	{
		selectedFrame = R.drawable.frame5_5;
		startStickerActivity();
	}

	public void onPhotos56(View view)
	{
		selectedFrame = R.drawable.frame5_6;
		startStickerActivity();
	}

	public void onPhotos61(View view)
	{
		selectedFrame = R.drawable.frame6_1;
		startStickerActivity();
	}

	public void onPhotos62(View view)
	{
		selectedFrame = R.drawable.frame6_2;
		startStickerActivity();
	}

	public void onPhotos63(View view)
	{
		selectedFrame = R.drawable.frame6_3;
		startStickerActivity();
	}

	public void onPhotos64(View view)
	{
		selectedFrame = R.drawable.frame6_4;
		startStickerActivity();
	}

	public void onPhotos65(View view)
	{
		selectedFrame = R.drawable.frame6_5;
		startStickerActivity();
	}

	public void onPhotos66(View view)
	{
		selectedFrame = R.drawable.frame6_6;
		startStickerActivity();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (adView != null)
		{
			// Resumes the banner paused in onPause.
			adView.resume();
		}

	}

}
