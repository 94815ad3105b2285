/*
 * Shows the license text for a downloaded photo in a WebView. The HTML is built by placing the
 * "license" intent extra between two string resources. Without that extra, the WebView is left
 * empty.
 */
package com.km.photo.mixer.flickr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.km.photo.mixer.R;

public class PhotoLicenseActivity extends Activity
{
	private WebView webView;
	
	String licensePart1 = "";
	String licensePart2 = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_license);
		
		licensePart1 = getString(R.string.txt_licence_string_part_1);
		licensePart2 = getString(R.string.txt_licence_part2);
		
		webView = (WebView) findViewById(R.id.webview_license);
		Intent i = getIntent();
		String licenseUrl = i.getStringExtra("license");
		if (licenseUrl != null)
		{
			String url = licensePart1;
			url = url + licenseUrl;
			url = url + licensePart2;
			// The link is placed into the markup as is, with no escaping. The assembled string is
			// loaded as UTF-8 HTML, with empty base and history URLs.
			webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
		}
	}
	
	public void onClickClose(View v)
	{
		finish();
	}
}
