/*
 * Lets the user search Flickr for public photos, by typed text or by tapping a preset category,
 * and passes the chosen photo on to an editor or a sticker screen. onCreate reads the category id
 * and two mode flags from the launching intent and fills the category grid. The keyboard's Go
 * action, searchPerform and selectCategory each set searchQuery and then start a SearchTask.
 * SearchTask fetches and parses the JSON reply off the UI thread, then fills the photo grid and
 * installs a click handler that starts a DownloadTask. DownloadTask saves the large image to
 * external storage and opens the next screen, passing a license page link built from the photo's
 * owner and id.
 */
package com.km.photo.mixer.flickr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.photo.mixer.EditLandscapeScreen;
import com.km.photo.mixer.EditScreen;
import com.km.photo.mixer.R;
import com.km.photo.mixer.StickerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlickrActivity extends Activity
{
	private PhotoGridAdapter photoAdapter;
	private GridView photoGrid;
	private GridView categoryGrid;
	private TextView warningText;
	private EditText searchInput;
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	private String searchQuery = null;
	private ProgressDialog progressDialog;
	private String licenseUrl;
	private boolean collageMode;
	private boolean pasteMode;
	private int categoryId;
	private TextView popularLabel;
	AdView adView = null;
	
	/**
	 * This is static, so any Activity can call it; every search path calls it before the grid
	 * changes.
	 */
	public static void hideKeyboard(Activity ctx)
	{
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Find the currently focused view, so we can grab the correct window token from it.
		View view = ctx.getCurrentFocus();
		// If no view currently has focus, create a new one, just so we can grab a window token from it
		if (view == null)
		{
			view = new View(ctx);
		}
		
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected. A null
	 * NetworkInfo, meaning no active network, counts as offline. Every search and every download
	 * checks this first.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		if (info != null && info.isConnected())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Chooses the names and icons pair, the input hint and the heading from categoryId. For
	 * example, id 104 shows the eight popular names. An id outside 101 to 105 matches no case, so
	 * the grid gets no adapter, but the click listener below is still installed.
	 */
	private void setupCategories()
	{
		switch (categoryId)
		{
			case 101:
				categoryGrid.setAdapter(new CategoryAdapter(this, FlickrCategories.waterfallNames, FlickrCategories.waterfallIcons));
				searchInput.setHint(R.string.search_animal);
				popularLabel.setText(R.string.popular_waterfall);
				break;
			case 102:
				categoryGrid.setAdapter(new CategoryAdapter(this, FlickrCategories.forestNames, FlickrCategories.forestIcons));
				searchInput.setHint(R.string.search_forest_background);
				popularLabel.setText(R.string.popular_forest_category);
				break;
			case 103:
				categoryGrid.setAdapter(new CategoryAdapter(this, FlickrCategories.beachNames, FlickrCategories.beachIcons));
				searchInput.setHint(R.string.search_beach_background);
				popularLabel.setText(R.string.popular_beach_category);
				break;
			case 104:
				categoryGrid.setAdapter(new CategoryAdapter(this, FlickrCategories.popularNames, FlickrCategories.popularIcons));
				searchInput.setHint(R.string.search_nature_background);
				popularLabel.setText(R.string.popular_nature_background);
				break;
			case 105:
				categoryGrid.setAdapter(new CategoryAdapter(this, FlickrCategories.animalNames, FlickrCategories.animalIcons));
				searchInput.setHint(R.string.search_animal_backgrond);
				popularLabel.setText(R.string.popular_animal_categry);
				break;
		}
		
		// Only the grid position is passed on. selectCategory maps it back through the same
		// categoryId, so both switches must use the same names array for each id.
		categoryGrid.setOnItemClickListener(new OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				selectCategory(position);
			}
		});
	}
	
	/**
	 * Each call builds a new adapter, so a new search replaces the whole grid rather than adding
	 * to it.
	 */
	@SuppressWarnings("unchecked")
	public void showPhotos(ArrayList<Photo> results)
	{
		photoAdapter = new PhotoGridAdapter(this, R.layout.flickrrow, results);
		photoGrid.setAdapter(photoAdapter);
	}
	
	public void onBackClick(View v)
	{
		onBackPressed();
	}
	
	@Override
	public void onBackPressed()
	{
		if (AdClient.isAdAvailable(getApplication()))
		{
			AdClient.showAd(this);
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flickrgrid);
		
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		Intent i = getIntent();
		// Falls back to 101, the waterfall set, when the intent has no "frame_category" extra.
		categoryId = i.getIntExtra("frame_category", 101);
		
		categoryGrid = (GridView) findViewById(R.id.gridView_search_items);
		photoGrid = (GridView) findViewById(R.id.gridView);
		warningText = (TextView) findViewById(R.id.textWarn);
		searchInput = (EditText) findViewById(R.id.txtViewSearch);
		popularLabel = (TextView) findViewById(R.id.textview_popular_category);
		
		// collageMode is only passed on to the editor. pasteMode sends the downloaded photo to
		// StickerActivity instead of an editor.
		collageMode = i.getBooleanExtra("isCollage", false);
		pasteMode = i.getBooleanExtra("isForPaste", false);
		
		setupCategories();
		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the Go action starts a search. The categories are hidden only when the
				// device is online. The method returns false in every case, so the event is not
				// consumed here.
				if (actionId == EditorInfo.IME_ACTION_GO)
				{
					searchQuery = searchInput.getText().toString().trim();
					if (isNetworkAvailable())
					{
						hideKeyboard(FlickrActivity.this);
						new SearchTask().execute();
						findViewById(R.id.layout_categories).setVisibility(View.GONE);
					}
					else
					{
						Toast.makeText(FlickrActivity.this, R.string.check_internet_connections, Toast.LENGTH_SHORT).show();
					}
				}
				
				return false;
			}
		});
		
		if (AdClient.isAdAvailable(getApplication()))
		{
			AdClient.showAd(FlickrActivity.this);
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
	
	@Override
	public void onPause()
	{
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
	
	/**
	 * Turns the "photo" array of a search reply into Photo objects. An entry that lacks farm,
	 * server, id, secret, owner or title is left out. An empty array gives an empty list.
	 */
	public ArrayList<Photo> parsePhotos(JSONArray photosJSON)
	{
		ArrayList<Photo> photos = new ArrayList<Photo>();
		
		// for each photo from the JSON Array, create a new Photo object
		for (int i = 0; i < photosJSON.length(); i++)
		{
			try
			{
				JSONObject photoJSON = photosJSON.getJSONObject(i);
				// build the image source URL
				String imageSrc = "https://farm" + photoJSON.getString("farm") + ".staticflickr.com/" + photoJSON.getString("server") + "/"
						+ photoJSON.getString("id") + "_" + photoJSON.getString("secret") + "_q.jpg";
				
				// This is the same address as the thumbnail, but with the _c suffix in place of
				// _q; DownloadTask fetches this one. With farm 5, server 42, id 7 and secret ab,
				// the two addresses differ only in their endings, 7_ab_q.jpg and 7_ab_c.jpg.
				String imageCropSrc = "https://farm" + photoJSON.getString("farm") + ".staticflickr.com/" + photoJSON.getString("server") + "/"
						+ photoJSON.getString("id") + "_" + photoJSON.getString("secret") + "_c.jpg";
				
				String photoId = photoJSON.getString("id");
				
				String owner = photoJSON.getString("owner");
				// create the photo
				Photo p = new Photo(photoJSON.getString("title"), imageSrc, imageCropSrc);
				p.setId(photoId);
				p.setOwner(owner);
				
				// add to the photos array
				photos.add(p);
			}
			catch (JSONException e)
			{
				// An entry that lacks a field is left out.
			}
		}
		return photos;
	}
	
	/**
	 * This is bound as a click handler. Unlike the Go action, it hides the categories before the
	 * network check, so when offline the user sees only the toast over an empty area.
	 */
	public void searchPerform(View v)
	{
		hideKeyboard(FlickrActivity.this);
		findViewById(R.id.layout_categories).setVisibility(View.GONE);
		searchQuery = searchInput.getText().toString().trim();
		if (isNetworkAvailable())
		{
			new SearchTask().execute();
		}
		else
		{
			Toast.makeText(FlickrActivity.this, R.string.check_internet_connections, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the query from the tapped name plus a category word, joined without a space. For 101
	 * the name is followed by the waterfall string, for 103 by the beaches string, and for 105 it
	 * comes after the wild-animal string. For 102 and 104 the name is used alone; for example,
	 * position 0 with id 102 searches for "Rainforest". An unknown id keeps the bare waterfall
	 * string. The position must lie within that category's names array.
	 */
	public void selectCategory(int position)
	{
		
		String tag = getString(R.string.waterfall);
		switch (categoryId)
		{
			case 101:
				tag = FlickrCategories.waterfallNames[position] + getString(R.string.waterfall);
				break;
			case 102:
				tag = FlickrCategories.forestNames[position];
				break;
			case 103:
				tag = FlickrCategories.beachNames[position] + getString(R.string.beaches);
				break;
			case 104:
				tag = FlickrCategories.popularNames[position];
				break;
			case 105:
				tag = getString(R.string.wild_animal) + FlickrCategories.animalNames[position];
				break;
		}
		hideKeyboard(FlickrActivity.this);
		findViewById(R.id.layout_categories).setVisibility(View.GONE);
		searchQuery = tag;
		if (isNetworkAvailable())
		{
			new SearchTask().execute();
		}
		else
		{
			Toast.makeText(FlickrActivity.this, R.string.check_internet_connections, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * searchQuery is read only when doInBackground runs. response stays null if any step fails,
	 * and onPostExecute then only closes the dialog.
	 */
	public class SearchTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog dialog;
		
		JSONObject response;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = ProgressDialog.show(FlickrActivity.this, "", getString(R.string.searching) + getString(R.string.for_public_images));
		}
		
		@Override
		protected Void doInBackground(Void... arg0)
		{
			// URLEncoder escapes the query text. The request asks for safe search, licenses 4, 5
			// and 8 (%2C is an encoded comma), and bare JSON instead of a callback wrapper. Any
			// failure while connecting, reading or parsing is caught below.
			try
			{
				// create url
				String urlstr = "https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&text="
						+ URLEncoder.encode(searchQuery) + "&safe_search=1&format=json&nojsoncallback=1&license=4%2C5%2C8";
				
				// get the connection
				URL url = new URL(urlstr);
				URLConnection connection = url.openConnection();
				
				// getting the response data
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line = null;
				try
				{
					// Lines are joined with no separator, which does not affect JSON parsing.
					while ((line = reader.readLine()) != null)
					{
						builder.append(line);
					}
				}
				finally
				{
					reader.close();
				}
				System.out.println("Builder string => " + builder.toString());
				// response is set only when the whole body parses as a JSON object.
				response = new JSONObject(builder.toString());
			}
			catch (Exception e)
			{
				
			}
			
			return (null);
		}
		
		@Override
		protected void onPostExecute(Void unused)
		{
			super.onPostExecute(unused);
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
			try
			{
				// When response is null, the grid and the warning text keep their previous state.
				// A reply without "photos" or "photo" throws a JSONException, which is caught
				// below and leaves the grid unchanged as well.
				if (response != null)
				{
					// retrieve the photos element in the JSON
					JSONObject photosObj = response.getJSONObject("photos");
					// retrieve the photo element
					JSONArray photosArr = photosObj.getJSONArray("photo");
					// The parsed list is kept in the photos field so that the click handler
					// indexes the same list the adapter was built from. Grid positions therefore
					// match list indexes one to one.
					photos = parsePhotos(photosArr);
					showPhotos(photos);
					// The click handler is replaced with each new result set, so it always reads
					// the current photos.
					photoGrid.setOnItemClickListener(new OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id)
						{
							// download selected photo
							if (isNetworkAvailable())
							{
								try
								{
									
									// This dialog cannot be cancelled and stays open until
									// DownloadTask.onPostExecute dismisses it.
									progressDialog = new ProgressDialog(FlickrActivity.this);
									progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									progressDialog.setMessage(getString(R.string.downloading_from_flicker_label));
									progressDialog.setCancelable(false);
									progressDialog.show();
									
									// execute the AsyncTask object to download the full-size photo
									DownloadTask task = new DownloadTask();
									// Builds the page path /photos/<owner>/<id>/ for the tapped
									// photo. It is stored in a field that DownloadTask reads after
									// the download, so it always refers to the last photo tapped.
									licenseUrl = "https://www.flickr.com/photos/" + photos.get(position).getOwner() + "/" + photos.get(position).getId() + "/";
									task.execute(photos.get(position).getFullUrl());
									return;
								}
								catch (Exception e)
								{
								}
							}
							// This runs when the device is offline or when starting the download
							// throws. A successful start returns before reaching it.
							Toast.makeText(FlickrActivity.this, R.string.check_internet_connections, Toast.LENGTH_SHORT).show();
						}
					});
					// enable display of the photo grid
					photoGrid.setVisibility(View.VISIBLE);
					// A successful reply shows the grid and hides the warning, even when the photo
					// list is empty.
					warningText.setVisibility(View.GONE);
					if (AdClient.isAdAvailable(getApplication()))
					{
						AdClient.showAd(FlickrActivity.this);
					}
				}
			}
			catch (JSONException e)
			{
			}
		}
	}
	
	// create the class that handles download
	private class DownloadTask extends AsyncTask<String, Void, String>
	{
		/**
		 * This is true only when the width is strictly greater than the height, so a square image
		 * counts as portrait and opens EditScreen.
		 */
		boolean landscape;
		
		String savedPath = null;
		
		private void saveBitmap(Bitmap imageBitmap) throws FileNotFoundException
		{
			// The file is named after the current time in milliseconds, at the root of external
			// storage. mkdirs creates the parent directory if it is missing. Bitmap.compress
			// ignores the quality value for PNG, since PNG is lossless.
			savedPath = Environment.getExternalStorageDirectory().toString() + "/" + System.currentTimeMillis() + ".png";
			File imagePath = new File(savedPath);
			imagePath.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(imagePath);
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			try
			{
				fos.close();
			}
			catch (IOException e)
			{
			}
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// download the image
				URL url = new URL(params[0]);
				// If decoding returns null, nothing is saved: savedPath stays null and landscape
				// stays false.
				Bitmap image = BitmapFactory.decodeStream((InputStream) url.getContent());
				if (image != null)
				{
					landscape = image.getWidth() > image.getHeight();
					saveBitmap(image);
				}
			}
			catch (Exception e)
			{
			}
			return (null);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// onPostExecute already runs on the UI thread, where runOnUiThread runs the Runnable
			// at once. As a result, the next activity is started before the progress dialog is
			// dismissed.
			FlickrActivity.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					
					Intent intent;
					// In paste mode a missing file stops here with the connectivity toast. In
					// editor mode the editor is still started, with a null "url" extra.
					if (pasteMode && savedPath == null)
					{
						Toast.makeText(FlickrActivity.this, R.string.check_internet_connections, Toast.LENGTH_SHORT).show();
						return;
					}
					if (pasteMode)
					{
						intent = new Intent(FlickrActivity.this, StickerActivity.class);
						// StickerActivity pastes the photo it gets as the intent's data.
						intent.setData(Uri.fromFile(new File(savedPath)));
					}
					else
					{
						// Both editors' static frames are cleared no matter which editor opens, so
						// the editor builds a frame for the photo instead of reusing a stale one.
						EditLandscapeScreen.frame = null;
						EditScreen.currentFrame = null;
						if (!landscape)
						{
							intent = new Intent(FlickrActivity.this, EditScreen.class);
						}
						else
						{
							intent = new Intent(FlickrActivity.this, EditLandscapeScreen.class);
						}
						// The "license" extra uses the same key that PhotoLicenseActivity reads.
						intent.putExtra("url", savedPath);
						intent.putExtra("iscut", false);
						intent.putExtra("isCollage", collageMode);
						intent.putExtra("isGallery", true);
						intent.putExtra("isLandScape", landscape);
						intent.putExtra("license", licenseUrl);
					}
					startActivity(intent);
				}
			});
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
}
