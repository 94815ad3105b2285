/*
 * Lets the user browse device photo albums and pick images from them, using MediaStore queries.
 * The constructor finds the views and loads the albums. fillAlbums groups image rows by bucket
 * name and sorts them, then fillAlbumFirst preselects one album and fills the grid through
 * fillGallery. The listeners then drive the screen: an album tap loads that bucket into the grid,
 * and a grid tap either appends the path to the bottom strip (multi-selection) or passes it
 * straight to GalleryActivity. The strip adapter, mAdapter, holds the chosen paths that the done
 * image sends on, either to FilmStripActivity or back as the activity result.
 */
package com.km.photo.mixer.multiImagePicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.km.photo.mixer.R;
import com.km.photo.mixer.filmstrips.FilmStripActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class GalleryView implements View.OnClickListener {

	private LinearLayout		mView;

	private LinearLayout		mLinearBottom;

	private GridView			mGridView;

	protected ImageLoader		imageLoader;
	private DisplayImageOptions	options;

	private ArrayList<Album>	mAlbumsList;
	private GridAdapter			gridAdapter;
	private ImageView			mImageNext;

	private LinearLayout		mLinearLayoutNext;

	private String				cutImageUrl;

	private boolean				iscut;
	/**
	 * Cap on strip size, checked in SubAlbumAdapter.addElements; the constructor overwrites this
	 * default with its maxSelection argument.
	 */
	private int					mMaxPhotoSelection	= 5;
	/**
	 * Film strip mode needs at least this many strip photos before the done image starts
	 * FilmStripActivity; other modes need only one.
	 */
	private int					MIN_IMAGE			= 3;
	private ArrayList<String>	imageUrls;

	/**
	 * Decides whether AlbumAdapter.getView loads a row's thumbnail. An album tap sets it false, so
	 * notifyDataSetChanged only restyles rows and leaves their current images. A scroll state
	 * change or a newly inflated row sets it true again.
	 */
	boolean						b					= true;

	/**
	 * One album row, built from the first (newest by DATE_TAKEN) image row seen for a bucket name.
	 * That image becomes the row's thumbnail, and albumId is the BUCKET_ID used to query the
	 * album's images.
	 */
	public class Album {
		private String	albumName;
		private String	imageUrl;
		public String	albumId;
		private boolean	selected;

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

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * The context must be a GalleryActivity, because it is cast unchecked. The views are looked up
	 * before fillAlbums, because fillAlbumFirst already calls fillGallery, which shows or hides
	 * textViewEmpty and mGridView, and posts a scroll to listView.
	 */
	public GalleryView(Context context, LinearLayout view, HListView linearBottom, LinearLayout linearNext, int maxSelection,
			boolean isfilmstrip) {
		mMaxPhotoSelection = maxSelection;
		this.mView = view;
		this.mViewBottom = linearBottom;
		mLinearLayoutNext = linearNext;
		galleryActivity = (GalleryActivity) context;
		mIsfilmstrip = isfilmstrip;
		imageLoader = ImageLoader.getInstance();
		listView = (ListView) mView.findViewById(com.km.photo.mixer.R.id.listViewImage);
		textViewEmpty = (TextView) mView.findViewById(com.km.photo.mixer.R.id.textview_no_gallery_image);
		options = new DisplayImageOptions.Builder().showStubImage(android.R.drawable.ic_menu_gallery)
				.showImageForEmptyUri(android.R.drawable.ic_menu_gallery).cacheOnDisk(true).build();
		myList = new ArrayList<String>();

		mHListView = (HListView) mViewBottom.findViewById(com.km.photo.mixer.R.id.hListView1);
		mHListView.setHeaderDividersEnabled(true);
		mHListView.setFooterDividersEnabled(true);

		mGridView = (GridView) mView.findViewById(com.km.photo.mixer.R.id.gridGallery);
		mLinearBottom = (LinearLayout) mViewBottom.findViewById(com.km.photo.mixer.R.id.linearBottom);

		mImageNext = (ImageView) mLinearLayoutNext.findViewById(com.km.photo.mixer.R.id.imageDone1);

		// Must run before AlbumAdapter is created, because it builds mAlbumsList, which the
		// adapter wraps by reference. Selected flags set here show up once the list binds its
		// rows.
		fillAlbums();
		albumAdapter = new AlbumAdapter(mView.getContext(), mAlbumsList);

		mAdapter = new SubAlbumAdapter(context, new ArrayList<String>());
		mHListView.setAdapter(mAdapter);

		mImageNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In film strip mode, with 3 paths selected and MIN_IMAGE 3, the activity starts.
				// With 2 paths, only the toast is shown.
				if (mIsfilmstrip) {
					if (mAdapter.mList.size() >= MIN_IMAGE) {
						Intent intent = new Intent(mView.getContext(), FilmStripActivity.class);
						// The film strip reads the photos as ClipData of Uris; the other path
						// returns the paths under "arrayImage".
						ClipData clipData = ClipData.newRawUri(null, Uri.fromFile(new File(mAdapter.mList.get(0))));
						for (int i = 1; i < mAdapter.mList.size(); i++) {
							clipData.addItem(new ClipData.Item(Uri.fromFile(new File(mAdapter.mList.get(i)))));
						}
						intent.setClipData(clipData);
						mView.getContext().startActivity(intent);
					} else {
						Toast.makeText(context, "Select atleast " + MIN_IMAGE + " photos.", Toast.LENGTH_SHORT).show();
					}
				} else {
					// With an empty strip a tap does nothing: no result is set and the activity
					// stays open.
					if (mAdapter.mList.size() > 0) {
						Intent intent = new Intent();
						intent.putExtra("arrayImage", mAdapter.mList);
						galleryActivity.setResult(Activity.RESULT_OK, intent);
						galleryActivity.finish();
					}
				}

			}

		});

		listView.setAdapter(albumAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
				// Taps count only while isAlbumView is true. fillAlbums and onBackPressed set it,
				// and no code in this file clears it.
				if (isAlbumView) {
					refreshAlbumListSelection(position);
					fillGallery(mAlbumsList.get(position).albumId);
					b = false;
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				b = true;
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// The position indexes imageUrls, the list the current GridAdapter was built from. The
		// same path can be added twice, because only the count is capped. The reported count is
		// the strip size after the add, which is unchanged when the cap was hit.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				String url = imageUrls.get(position);

				if (isForMultiSelection) {
					addElements(url);
					((GalleryActivity) context).onPhotoSelection(mAdapter.getCount());
				} else {
					((GalleryActivity) context).onSingleSelection(url);
				}
			}
		});

	}

	/**
	 * Only warns when no album has been loaded into the grid yet. Otherwise it does nothing.
	 */
	public void onDone(View resultView) {
		if (gridAdapter == null) {
			Toast.makeText(mView.getContext(), "Select Photos from a Album first.", Toast.LENGTH_LONG).show();
			return;
		}
	}

	public void onDoneAlbum(View resultView) {

	}

	private ArrayList<String>	myList;
	private HListView			mViewBottom;
	private int					i					= -1;
	private ListView			listView;
	private TextView			textViewEmpty;
	private AlbumAdapter		albumAdapter;
	private SubAlbumAdapter		mAdapter;
	private boolean				isAlbumView;
	private GalleryActivity		galleryActivity;
	private boolean				mIsfilmstrip;
	private boolean				isForMultiSelection;
	private HListView			mHListView;

	/**
	 * Puts the album list adapter back on the list and re-enables album taps.
	 */
	public void onBackPressed() {
		isAlbumView = true;
		listView.setAdapter(albumAdapter);
	}

	/**
	 * Replaces imageUrls with the given bucket's images, newest first by DATE_TAKEN. It then
	 * installs a fresh GridAdapter, which drops any toggle states from the previous album.
	 */
	private void fillGallery(String mAlbumid) {
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		Cursor imagecursor = mView.getContext().getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { mAlbumid }, MediaStore.Images.Media.DATE_TAKEN + " DESC");

		imageUrls = new ArrayList<String>();

		// Reads every row by position and lets checkCorruptImages decide which paths to keep.
		for (int i = 0; i < imagecursor.getCount(); i++) {
			imagecursor.moveToPosition(i);
			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

			checkCorruptImages(imagecursor, dataColumnIndex);

		}
		imagecursor.close();

		textViewEmpty.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		gridAdapter = new GridAdapter(mView.getContext(), imageUrls);
		mGridView.setAdapter(gridAdapter);

		// When every file was filtered out or the bucket is empty, the empty text replaces the
		// grid. INVISIBLE keeps the grid's space in the layout.
		if (imageUrls == null || imageUrls.size() <= 0) {
			textViewEmpty.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.INVISIBLE);
		}
	}

	// Skips empty (zero-length) image files
	private void checkCorruptImages(Cursor imagecursor, int dataColumnIndex) {
		// File.length returns 0 both for an empty file and for a path that no longer exists.
		// Either way the row is dropped.
		File f = new File(imagecursor.getString(dataColumnIndex));
		if (f.length() != 0)
			imageUrls.add(imagecursor.getString(dataColumnIndex));
	}

	/**
	 * Scans all external images newest first, one Album per distinct bucket display name. It sorts
	 * them by name ignoring case, then preselects one through fillAlbumFirst.
	 */
	private void fillAlbums() {
		isAlbumView = true;
		mAlbumsList = new ArrayList<Album>();
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID };
		Cursor imagecursor = mView.getContext().getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC ");
		HashSet<String> hset = new HashSet<String>();// to eliminate same name
		for (int i = 0; i < imagecursor.getCount(); i++) {
			Album album = new Album();
			imagecursor.moveToPosition(i);
			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

			int albumColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int albumIdColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			String albumName = imagecursor.getString(albumColumnIndex);
			album.setAlbumName(albumName);
			album.setImageUrl(imagecursor.getString(dataColumnIndex));
			album.albumId = imagecursor.getString(albumIdColumnIndex);

			// Keyed by display name, not by BUCKET_ID. Two buckets sharing a name collapse into
			// the one whose image came first, which is the newest.
			if (hset.add(albumName))
				mAlbumsList.add(album);

			System.out.println("=====> BUCKET_DISPLAY_NAME => " + imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
		}
		imagecursor.close();
		// Example order after sorting: "camera", "Downloads", "Screenshots".
		if (mAlbumsList.size() > 0)
			Collections.sort(mAlbumsList, new Comparator<Album>() {

				@Override
				public int compare(Album object1, Album object2) {
					return object1.getAlbumName().compareToIgnoreCase(object2.getAlbumName());
				}
			});
		fillAlbumFirst();
	}

	public void setCutImageUrl(String cutOutUrl) {
		this.cutImageUrl = cutOutUrl;
	}

	/**
	 * Wraps the caller's list directly, so changes to mAlbumsList show here after
	 * notifyDataSetChanged.
	 */
	public class AlbumAdapter extends BaseAdapter {
		ArrayList<Album>	mList;

		Context				mContext;
		LayoutInflater		mInflater;

		public AlbumAdapter(Context context, ArrayList<Album> imageList) {

			mContext = context;
			mInflater = (LayoutInflater) LayoutInflater.from(mContext);
			mList = new ArrayList<Album>();
			this.mList = imageList;

		}

		public int getCount() {
			return mList.size();
		}

		public Album getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled. The border background marks the album whose selected flag is set, and
		 * every other row is reset to transparent so a reused view does not keep an old border.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = mInflater.inflate(com.km.photo.mixer.R.layout.grid_collage_row_album_item, null);
				b = true;
			}
			ImageView imageView = (ImageView) view.findViewById(com.km.photo.mixer.R.id.imageView1);
			TextView textview = (TextView) view.findViewById(com.km.photo.mixer.R.id.albumName);
			if (mList.get(position).isSelected())
				view.setBackgroundResource(com.km.photo.mixer.R.drawable.border);
			else
				view.setBackgroundColor(Color.TRANSPARENT);

			// When b is false, a recycled row keeps whichever thumbnail it last showed.
			if (b)
				imageLoader.displayImage("file://" + mList.get(position).imageUrl, imageView, options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}

				});
			textview.setText(mList.get(position).albumName);

			return view;

		}
	}

	/**
	 * Grid of the current album's paths. Each cell has a toggle whose state is stored per position
	 * in mSparseBooleanArray.
	 */
	public class GridAdapter extends BaseAdapter {

		ArrayList<String>		mList;

		Context					mContext;
		LayoutInflater			mInflater;
		SparseBooleanArray		mSparseBooleanArray;

		public GridAdapter(Context context, ArrayList<String> imageList) {
			mContext = context;
			mInflater = (LayoutInflater) LayoutInflater.from(mContext);
			mSparseBooleanArray = new SparseBooleanArray();
			mList = new ArrayList<String>();
			this.mList = imageList;

		}

		CompoundButton.OnCheckedChangeListener	mCheckedChangeListener	= new CompoundButton.OnCheckedChangeListener() {

																			@Override
																			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
																				// The toggle's tag carries its grid position, so
																				// recycled cells update the right entry.
																				mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);

																				ArrayList<String> selectedItems = gridAdapter.getCheckedItems();
																				selectedItems.size();
																			}
																		};

		/**
		 * Builds the checked paths in grid order. SparseBooleanArray.get returns false for
		 * positions never toggled.
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> mTempArry = new ArrayList<String>();

			for (int i = 0; i < mList.size(); i++) {
				if (mSparseBooleanArray.get(i)) {
					mTempArry.add(mList.get(i));
				}
			}

			return mTempArry;
		}

		/**
		 * Counts the outer imageUrls field rather than mList. Both refer to the list that
		 * fillGallery passed in.
		 */
		public int getCount() {
			return imageUrls.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = mInflater.inflate(com.km.photo.mixer.R.layout.grid_collage_row_multiphoto_item, null);
			}

			ToggleButton mButton = (ToggleButton) view.findViewById(com.km.photo.mixer.R.id.toggleButton1);

			ImageView imageView = (ImageView) view.findViewById(com.km.photo.mixer.R.id.imageView1);
			imageLoader.displayImage("file://" + imageUrls.get(position), imageView, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
				}

			});

			// The tag is set before setChecked. That way, if the shared listener fires during
			// setChecked, it writes this position's already-stored value back to the same key.
			mButton.setTag(position);
			mButton.setChecked(mSparseBooleanArray.get(position));
			mButton.setOnCheckedChangeListener(mCheckedChangeListener);

			return view;
		}
	}

	public void setVisibility(boolean isVisible) {
		if (isVisible)
			mView.setVisibility(View.VISIBLE);
		else
			mView.setVisibility(View.GONE);

	}

	/**
	 * Empties myList, resets the counter i, and removes all child views from the bottom layout.
	 */
	public void refresh() {
		if (myList != null) {
			myList.clear();
			i = -1;
		}
		if (mLinearBottom != null)
			mLinearBottom.removeAllViews();

	}

	private void addElements(String album) {

		mAdapter.addElements(album);

	}

	/**
	 * Called from a strip cell tap. The activity is told the new strip size right after the
	 * removal.
	 */
	private void removeElements(int position) {

		mAdapter.remove(position);
		mAdapter.notifyDataSetChanged();
		galleryActivity.onPhotoSelection(mAdapter.getCount());

	}

	/**
	 * Backs the bottom horizontal strip of chosen paths in selection order. mList is also what the
	 * done image reads.
	 */
	public class SubAlbumAdapter extends BaseAdapter {
		ArrayList<String>	mList;
		Context				mContext;
		LayoutInflater		mInflater;

		public SubAlbumAdapter(Context context, ArrayList<String> imageList) {
			mContext = context;
			mInflater = (LayoutInflater) LayoutInflater.from(mContext);
			mList = new ArrayList<String>();
			this.mList = imageList;
		}

		private void addElements(String album) {

				// With mMaxPhotoSelection 5 and 5 paths already held, the add is refused and a
				// toast is shown instead.
				if (mList.size() < mMaxPhotoSelection) {
					mList.add(album);
					notifyDataSetChanged();

				} else {

					Toast.makeText(mContext, "Maximum " + mMaxPhotoSelection + " photos can be selected.", Toast.LENGTH_SHORT).show();
				}

		}

		/**
		 * ArrayList.remove(int) removes by index, not by value.
		 */
		private void remove(int album) {
			mList.remove(album);
			notifyDataSetChanged();
		}

		public int getCount() {
			return mList.size();
		}

		public String getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_collage_test_item_1, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);

			imageLoader.displayImage("file://" + mList.get(position), imageView, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
				}

			});

			// The position is captured when the cell is bound. After a removal,
			// notifyDataSetChanged rebinds the cells so later taps use the new indexes.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeElements(position);
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {

	}

	public void setMultiSelection(boolean isMultiSelection) {
		this.isForMultiSelection = isMultiSelection;
	}

	// Preselects the "camera" album, otherwise the album with the most images
	private void fillAlbumFirst() {
		Log.e("test", "fillAlbumFirst ");
		 // max starts at 0 and maxAlbum at -1, so an album needs at least one image to be picked,
		 // and -1 means nothing is preselected.
		 int max=0,maxAlbum=-1;
		if (mAlbumsList != null) {
			for (int i = 0; i < mAlbumsList.size(); i++) {
				 // An album named "camera" in any case wins and stops the scan, even if a larger
				 // album came earlier. For sorted albums A:4, B:10, Camera:2, the result is index
				 // 2.
				 if (mAlbumsList.get(i).getAlbumName().equalsIgnoreCase("camera")) {
					maxAlbum = i;
					break;
				}
				// The count query runs twice whenever an album beats the current max.
				if (getAlbumImageCount(mAlbumsList.get(i).albumId) > max) {
					max = getAlbumImageCount(mAlbumsList.get(i).albumId);
					maxAlbum = i;
				}
			}
			 
		}
		final int index =maxAlbum;
		final int position =maxAlbum;
		Log.e("test", "fillAlbumFirst index " + index);
		// The selected flag is set before the adapter binds the rows. The scroll is posted so it
		// runs after the list has been laid out.
		if (index != -1 && listView != null) {
			Log.e("test", "fillAlbumFirst inside ");
			mAlbumsList.get(index).setSelected(true);
			fillGallery(mAlbumsList.get(index).albumId);
			listView.post(new Runnable() {
				public void run() {
					listView.smoothScrollToPosition(position);
				}
			});
		}
	}

	/**
	 * Counts every MediaStore row in the bucket, including zero-length files that fillGallery
	 * would skip. It returns -1 when the query gives no cursor.
	 */
	private int getAlbumImageCount(String mAlbumId) {
		int imageCount = -1;
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		Cursor imagecursor = mView.getContext().getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { mAlbumId }, MediaStore.Images.Media.DATE_TAKEN + " DESC");

		if (imagecursor != null) {
			imageCount = imagecursor.getCount();
			imagecursor.close();
		}

		return imageCount;
	}

	/**
	 * Clears every selected flag and then marks only the tapped album, so exactly one row shows
	 * the border before the list is redrawn and scrolled to it.
	 */
	private void refreshAlbumListSelection(final int index) {
		if (mAlbumsList != null && mAlbumsList.size() > 0) {
			for (int i = 0; i < mAlbumsList.size(); i++) {
				mAlbumsList.get(i).setSelected(false);
			}
			mAlbumsList.get(index).setSelected(true);
			if (albumAdapter != null) {
				albumAdapter.notifyDataSetChanged();
				listView.post(new Runnable() {
					public void run() {
						listView.smoothScrollToPosition(index);
					}
				});
			}
		}

	}

}
