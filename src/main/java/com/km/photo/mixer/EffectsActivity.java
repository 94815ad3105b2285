/*
 * Effect picker. onCreate reads the orientation flag, the input Uri from the intent data and the
 * savepath extra. It loads the image scaled to half the screen size, shows it in an EffectsView
 * and fills a row with one item per entry of CollageFrames.effectIcons. Tapping an item maps its
 * icon to an effect code from 1 to 5 and runs ApplyEffectTask, which filters originalBitmap off
 * the UI thread and puts the result into the view. Because every run starts from the unfiltered
 * image, effects replace each other and never stack. Done saves whatever bitmap the view holds.
 */
package com.km.photo.mixer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.km.photo.mixer.filmstrips.BitmapLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the input image and lets the user pick a color effect from a row of items. Done writes the
 * shown bitmap as a JPEG to the savepath extra and returns RESULT_OK once it is written.
 */
public class EffectsActivity extends Activity implements View.OnClickListener{
	
	/**
	 * This bitmap stays as loaded, and every effect is computed from it, so choosing sepia after
	 * red gives plain sepia.
	 */
	private Bitmap originalBitmap;
	ProgressDialog progressDialog=null;
	private EffectsView stickerView;
	private static File tempDir;
	private LinearLayout categoryContainer;
	private Point screenSize;
	private boolean isLandscape;
	private Uri inputUri;
	private RelativeLayout categoryLayout;
	private String savePath;
	/**
	 * Only saveBitmap sets this to true, once compress has been called. onClick reads it once to
	 * choose the result code.
	 */
	private boolean saved;
	
	/**
	 * This must run after onCreate has looked up categoryLayout and categoryContainer, because it
	 * uses both.
	 */
	private void populateCategories() {	
		categoryLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i<CollageFrames.effectIcons.length ; i++) {
			RelativeLayout categoryItem = (RelativeLayout) inflater.inflate(R.layout.layout_effect_item, null);
			// Item ids are offset by 1000 so the effect index can be recovered on click.
			categoryItem.setId(1000 + i);
			categoryItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For example, the third item has id 1002, so this reads effectIcons[2]. The
					// codes match the cases in doInBackground: sepia 1, black-white 2, blue 3,
					// green 4, red 5. An icon not listed shows a toast and starts no task.
					switch (CollageFrames.effectIcons[v.getId()-1000]) {
					case R.drawable.selector_effect_blackwhite:
						new ApplyEffectTask().execute(2);
						break;
					case R.drawable.selector_effect_sepia:
						new ApplyEffectTask().execute(1);
						break;
					case R.drawable.selector_effect_blue:
						new ApplyEffectTask().execute(3);
						break;
					case R.drawable.selector_effect_green:
						new ApplyEffectTask().execute(4);
						break;
					case R.drawable.selector_effect_red:
						new ApplyEffectTask().execute(5);
						break;
					default:
						Toast.makeText(getBaseContext(),R.string.effect_not_available,Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});		
			
			((TextView)categoryItem.findViewById(R.id.textView_cat_name)).setText(CollageFrames.effectNames[i]);
			((ImageView)categoryItem.findViewById(R.id.imageViewCategoryIcon)).setImageResource(CollageFrames.effectIcons[i]);
			
			categoryContainer.addView(categoryItem);
		}
	}

	@Deprecated
	@SuppressLint("NewApi")
	private static Point getScreenSize(Display display) {
		Point size = new Point();
		try {
			display.getSize(size);
		} catch (NoSuchMethodError e) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}

	/**
	 * Turns savePath into a file Uri and writes a JPEG at quality 100 through the content
	 * resolver. An IOException is logged and leaves saved unchanged.
	 */
	private void saveBitmap(Bitmap bitmap) {
		Uri uri = Uri.fromFile(new File(savePath));
		OutputStream os = null;
		
		if (uri != null) {
			try {
				os = getContentResolver().openOutputStream(uri);
				if (os != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					saved = true;
				}
			} catch (IOException e) {
				Log.e("KM","Cannot open file: " + uri, e);	
			} finally { 
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// An ad, if one is available, is shown before the activity leaves.
		if (AdClient.isAdAvailable(getApplication())) {
			AdClient.showAd(this);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonActivityEffectsDone:
			// The view holds the last effect applied, or the loaded original if the user picked
			// none.
			saveBitmap(stickerView.getBitmap());
			setResult(saved ? RESULT_OK : RESULT_CANCELED);
			if (AdClient.isAdAvailable(getApplication())) {
				AdClient.showAd(this);
			}
			finish();
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_effects);	
		Intent intent = getIntent();
		if (intent != null) {
			isLandscape = intent.getBooleanExtra(
					CollageFrames.orientationKey, false);
			Log.e("StickerCategory", "Orientation:" + isLandscape);
			if (isLandscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		// CollageFrames.create supplies both directory paths, and each folder is created only if
		// it is missing.
		tempDir = new File(CollageFrames.create(this).effectDir);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}

		File cacheDir = new File(CollageFrames.create(this).cacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// savePath is read only when the intent has extras. With extras present but no data Uri,
		// the activity finishes with RESULT_CANCELED.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			inputUri = getIntent().getData();
			savePath = extras.getString("savepath");
			if (inputUri == null){
				setResult(RESULT_CANCELED);
				finish();
			} 
		}
		
		stickerView = (EffectsView) findViewById(R.id.sticker);
		categoryLayout = (RelativeLayout) findViewById(R.id.layoutCategory);
		categoryContainer = (LinearLayout) findViewById(R.id.containerCategory);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenSize = EffectsActivity.getScreenSize(wm.getDefaultDisplay());
        // The target size is half the screen in each dimension. For example, a 1080x1920 screen
        // asks for 540x960.
        originalBitmap = BitmapLoader.loadScaledBitmap(getBaseContext(), inputUri, screenSize.x/2, screenSize.y/2);
		stickerView.setBitmap(originalBitmap);
		stickerView.invalidate();
		Log.e("Sticker", "onCreate");
		populateCategories();
		// The dialog is made here, before any tap can start a task, because onPreExecute calls
		// show on it without a null check.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait);
		progressDialog.setMessage(getString(R.string.applying_effect));
		if (AdClient.isAdAvailable(getApplication())) {
			AdClient.showAd(this);
		}
	}
	

	/**
	 * Code 0 gives null. A null originalBitmap also gives null. Any other code outside 1 to 5
	 * returns originalBitmap unchanged.
	 */
	class ApplyEffectTask extends AsyncTask<Integer, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Integer... params) {
			int code = params[0];
			if (code == 0) {
				return null;
			}
			
			Bitmap map = originalBitmap;		
			if (map != null) {
				switch (code) {
				case 1:
					try {
						map = ColorFilters.applySepia(map);
					} catch (OutOfMemoryError ome) {
						ome.printStackTrace();
						return null;
					}
					break;

				case 2:
					try {
						map = ColorFilters.applyBlackWhite(map);
					} catch (OutOfMemoryError ome) {
						ome.printStackTrace();
						return null;
					}
					break;

				case 3:
					try {
						map = ColorFilters.applyBlue(map);
					} catch (OutOfMemoryError ome) {
						ome.printStackTrace();
						return null;
					}
					break;
				case 4:
					try {
						map = ColorFilters.applyGreen(map);
					} catch (OutOfMemoryError ome) {
						ome.printStackTrace();
						return null;
					}
					break;
				case 5:
					try {
						map = ColorFilters.applyRed(map);
					} catch (OutOfMemoryError ome) {
						ome.printStackTrace();
						return null;
					}
					break;
				}
			}		
			return map;	
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null result leaves the view's current bitmap in place, so a failed effect never
			// blanks the image.
			if (result != null) {
				stickerView.setBitmap(result);
				stickerView.invalidate();
			} 
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

	}

}
