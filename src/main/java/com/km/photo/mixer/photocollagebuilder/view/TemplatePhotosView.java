/*
 * Loads template PNG files from a directory on external storage as bitmaps, shows them in a grid,
 * and opens the template editor for the tapped one. The constructor calls getData before creating
 * the adapter. getData fills imageItems newest-first, and the adapter reads imageItems directly
 * for its count and bitmaps, so grid positions and list indexes match. getData notifies the
 * adapter when one exists, so calling it again reloads the grid. Back presses go through a
 * two-step isAlbumView flag.
 */
package com.km.photo.mixer.photocollagebuilder.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.km.photo.mixer.ImageItem;
import com.km.photo.mixer.R;
import com.km.photo.mixer.photocollagebuilder.EditScreenTemplate;
import com.km.photo.mixer.photocollagebuilder.TabActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class TemplatePhotosView {

	protected ImageLoader imageLoader;
	private ImageAdapter albumAdapter;
	/**
	 * Starts false; the first back press sets it and the next one finishes the tab activity.
	 */
	private boolean isAlbumView;
	private RelativeLayout mView;
	private GridView gridView;
	private DisplayImageOptions options;

	/**
	 * Replaced by each getData call and read by both the adapter and the click handler.
	 */
	private ArrayList<ImageItem> imageItems;
	ArrayList<String> selectedItems;

	public TemplatePhotosView(final Context context, RelativeLayout view) {
		mView = view;
		// Must run before the adapter is attached, because getCount dereferences imageItems.
		getData(context);
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader)
				.showImageForEmptyUri(R.drawable.loader).cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		imageLoader = ImageLoader.getInstance();
		// The adapter takes its data from imageItems, not from a list argument.
		albumAdapter = new ImageAdapter(mView.getContext(), null);
		gridView = (GridView) mView.findViewById(R.id.gridview_template_photo);
		gridView.setAdapter(albumAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the template's absolute file path with isFromTemplate true; unlike the
				// remote grid, this does not finish the tab activity.
				Intent launchNextActivity = new Intent(context,
						EditScreenTemplate.class);
				launchNextActivity.putExtra("galleryPath", imageItems.get(
						position).getImagePath());
				launchNextActivity.putExtra("isLocalPhotos", false);
				launchNextActivity.putExtra("isFromTemplate", true);
				context.startActivity(launchNextActivity);
			}
		});
	}

	public class Album {
		private String albumName;
		private String imageUrl;
		public String albumId;

		public void setAlbumName(String albumName) {
			this.albumName = albumName;
		}

		public String getAlbumName() {
			return albumName;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}

	/**
	 * First call only sets the flag; a second call finishes the tab activity.
	 */
	public void onBackPressed() {
		if (isAlbumView) {
			TabActivity.currentActivity.finish();
		} else {
			isAlbumView = true;
		}
	}

	public class ImageAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		SparseBooleanArray mSparseBooleanArray;
		ArrayList<String> mList;

		public ImageAdapter(Context context, ArrayList<String> imageList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return imageItems.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.row_multiphoto_item_photocollages, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			// Bitmaps are already decoded in getData, so cells are filled synchronously and no
			// loader is involved.
			ImageItem item = (ImageItem) imageItems.get(position);
			imageView.setImageBitmap(item.getImage());
			return convertView;
		}
	}

	public void setVisibility(boolean isVisible) {
		if (isVisible)
			mView.setVisibility(View.VISIBLE);
		else
			mView.setVisibility(View.GONE);
	}

	public void getData(Context mContext) {
		imageItems = new ArrayList<ImageItem>();
		String mPathTamplate = Environment.getExternalStorageDirectory()
				.toString() + mContext.getString(R.string.image_path_template);
		// Drops the last six characters of the combined path to get the directory; the combined
		// string must be at least six characters long.
		mPathTamplate = mPathTamplate.substring(0, mPathTamplate.length() - 6);
		File mDirImages = new File(mPathTamplate);
		if (mDirImages.exists()) {
			final String filter = ".png";
			// The match ignores case, so "A.PNG" is accepted.
			File[] files = mDirImages.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(filter);
				}
			});
			// listFiles returns null when the directory cannot be read, in which case the list
			// stays empty.
			if (files != null) {
				// Compares f2 to f1, so the most recently modified file comes first.
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File f1, File f2) {
						return Long.valueOf(f2.lastModified()).compareTo(
								f1.lastModified());
					}
				});
				for (int i = 0; i < files.length; i++) {
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					Bitmap bm = null;
					// Decodes at half width and height, so a 1000x800 image becomes 500x400, a
					// quarter of the pixels.
					o2.inSampleSize = 2;
					InputStream in = null;
					// Any failure to open or decode leaves bm null and skips the file; the stream
					// is closed in every case.
					try {
						in = mContext.getContentResolver().openInputStream(
								Uri.fromFile(files[i]));
						bm = BitmapFactory.decodeStream(in, null, o2);
					} catch (Exception FileNotFoundException) {
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							}
						}
					}

					// Only decoded files are added, so an index in imageItems can differ from the
					// same file's index in files.
					if (bm != null) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"MMM dd hh:mm aaa");
						DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
						// Takes the name from index 6 up to the last dot; a name such as "ab.png"
						// gives substring(6, 2), which throws.
						String datestr = files[i].getName().substring(
								6,
								files[i].getName().lastIndexOf("."));

						try {
							// A part in yyyyMMddHHmmss form is shown as "MMM dd hh:mm aaa"; any
							// other part is kept as it is.
							datestr = sdf.format(fmt.parse(datestr));
						} catch (ParseException e) {
							// keep the raw name part when it is not a date
						}
						imageItems.add(new ImageItem(bm, datestr, files[i]
								.getAbsolutePath()));
					}
				}
			}
		}
		// Null on the first call from the constructor, since the adapter is created afterwards.
		if (albumAdapter != null)
			albumAdapter.notifyDataSetChanged();
	}
}
