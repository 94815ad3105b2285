/*
 * Shows a grid of remote images whose list is fetched as JSON, and opens the photo editor for the
 * tapped image. The constructor finds the grid and message views, installs the click handler and
 * calls refreshNetwork, which starts ReadImageFromServerTask while no pictures are held. The task
 * calls ImageAPI through Retrofit with a Gson converter off the main thread. onPostExecute then
 * stores the list in mWebPicture and builds a WebImageAdapter, which sets the shared mBase. The
 * adapter prefixes that base to each thumbnail name, and the click handler prefixes it to the full
 * image name. If the response is missing or empty, a message replaces the grid.
 */
package com.km.photo.mixer.photocollagebuilder.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.km.photo.mixer.R;
import com.km.photo.mixer.photocollagebuilder.EditScreen;
import com.km.photo.mixer.photocollagebuilder.TabActivity;
import com.km.photo.mixer.photocollagebuilder.bean.ImageAPI;
import com.km.photo.mixer.photocollagebuilder.bean.ImageResponse;
import com.km.photo.mixer.photocollagebuilder.model.PermissionHelper;
import com.km.photo.mixer.photocollagebuilder.bean.WebPictures;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RemotePhotosView {

	private RelativeLayout mView;
	private Context mContext;
	private GridView mGridViewWebImages;
	private TextView mTextViewMsg;
	/**
	 * Written only by the WebImageAdapter constructor, so it stays null until a fetch succeeds; it
	 * is the prefix for both thumbnail and image URLs.
	 */
	private String mBase;
	/**
	 * Empty means nothing has been loaded yet, which is the condition refreshNetwork checks;
	 * onPostExecute replaces the whole list on success.
	 */
	private ArrayList<WebPictures> mWebPicture = new ArrayList<WebPictures>();
	private ImageLoader mImageLoader;

	public RemotePhotosView(Context context, RelativeLayout view) {
		mContext = context;
		mView = view;

		BitmapFactory.Options bmOptions;
		bmOptions = new BitmapFactory.Options();
		bmOptions.inSampleSize = 2;

		// Assigns the field declared near the end of the class; the loader drawable is shown while
		// a thumbnail loads or when its URI is empty, and results are cached in memory and on
		// disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader)
				.showImageForEmptyUri(R.drawable.loader).cacheInMemory(true)
				.cacheOnDisk(true).build();

		mImageLoader = ImageLoader.getInstance();
		mGridViewWebImages = (GridView) mView
				.findViewById(R.id.gridview_web_images);
		mTextViewMsg = (TextView) mView.findViewById(R.id.textview_msg);

		mGridViewWebImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Connectivity is checked at tap time; the full URL is the fetched base plus the
				// item's image name, so base "b/" with image "x.jpg" gives "b/x.jpg".
				if (isNetworkAvailable()) {
					String completeURL = mBase + mWebPicture.get(position).image;
					Intent intent = new Intent(mContext,
							EditScreen.class);
					intent.putExtra("galleryPath", completeURL);
					intent.putExtra("isLocalPhotos", false);
					intent.putExtra("isFromTemplate", false);
					mContext.startActivity(intent);
					// The tab screen is finished after the editor is started, so it is not left
					// behind the editor.
					TabActivity.currentActivity.finish();
				} else

					Toast.makeText(
							mContext,
							mContext.getString(R.string.lable_check_internet),
							Toast.LENGTH_SHORT).show();
			}
		});
		refreshNetwork();
	}

	/**
	 * A fetch starts only while the list is empty, so calls after a successful load do nothing;
	 * after a failed load each call starts a new task.
	 */
	public void refreshNetwork() {
		if (mWebPicture.size() < 1)
			new ReadImageFromServerTask().execute();
	}

	/**
	 * False when there is no active network or it is not connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private class ReadImageFromServerTask extends
			AsyncTask<Void, Void, ImageResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ImageResponse doInBackground(Void... params) {
			// Download and parse the json from the specified URL
			ImageResponse responseJson_ajax = null;
			// If either check fails, the task returns null and onPostExecute takes the message
			// path.
			if (PermissionHelper.checkPermission(mContext)
					&& PermissionHelper.checkNetworkPolicy()) {
				// JSON keys in lower_case_with_underscores map to camelCase fields (for example
				// "image_url" to imageUrl), and Date fields go through DateTypeAdapter.
				Gson gson = new GsonBuilder()
						.setFieldNamingPolicy(
								FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
						.registerTypeAdapter(Date.class, new DateTypeAdapter())
						.create();
				RestAdapter restAdapter = new RestAdapter.Builder()
						.setEndpoint(" http://backgrounds.example")
						.setConverter(new GsonConverter(gson)).build();
				restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
				// Any failure of the call is printed and leaves the result null, so the user sees
				// a message rather than a crash.
				try {
					responseJson_ajax = restAdapter.create(ImageAPI.class)
							.getImageList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return responseJson_ajax;
		}

		@Override
		protected void onPostExecute(ImageResponse imageResponse) {
			// show the fetched images or an error message
			if (imageResponse != null && imageResponse.base != null
					&& imageResponse.images != null
					&& imageResponse.images.size() > 0) {

				String base = imageResponse.base;
				ArrayList<WebPictures> mImages = imageResponse.images;
				// Keeping the same list the adapter shows makes click positions match grid cells
				// and stops refreshNetwork from fetching again.
				mWebPicture = mImages;
				WebImageAdapter adapter = new WebImageAdapter(mContext, base,
						mImages);
				mGridViewWebImages.setVisibility(View.VISIBLE);
				mTextViewMsg.setVisibility(View.GONE);
				mGridViewWebImages.setAdapter(adapter);
			} else {
				// With a connection the fetching-image text is shown, without one the
				// check-internet text; the grid is hidden in both cases.
				if (isNetworkAvailable())
					mTextViewMsg.setText(mContext
							.getString(R.string.lable_fetching_image));
				else
					mTextViewMsg.setText(mContext
							.getString(R.string.lable_check_internet));
				mTextViewMsg.setVisibility(View.VISIBLE);
				mGridViewWebImages.setVisibility(View.GONE);

			}
			super.onPostExecute(imageResponse);
		}
	}

	/**
	 * Works on the outer class's state: it sets mBase and uses mImageLoader and options.
	 */
	public class WebImageAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		ArrayList<WebPictures> mList;

		public WebImageAdapter(Context context, String base,
				ArrayList<WebPictures> imageList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mList = imageList;
			mBase = base;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public WebPictures getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled cell when the grid offers one and inflates only when it does not.
			if (convertView == null)
				convertView = mInflater
						.inflate(R.layout.item_web_image, null);
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageview_web_image);

			// Loads the thumbnail asynchronously into the captured ImageView and plays the fade-in
			// animation once the bitmap arrives.
			mImageLoader.displayImage(mBase + mList.get(position).thumbnail,
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							Animation anim = AnimationUtils.loadAnimation(
									view.getContext(), R.anim.fade_in);
							imageView.setAnimation(anim);
							anim.start();
						}
					});
			return convertView;
		}
	}

	/**
	 * Set once in the constructor and passed with every thumbnail load.
	 */
	private DisplayImageOptions options;

	/**
	 * Shows or hides the whole container, not only the grid.
	 */
	public void setVisibility(boolean isVisible) {
		if (isVisible)
			mView.setVisibility(View.VISIBLE);
		else
			mView.setVisibility(View.GONE);
	}
}
