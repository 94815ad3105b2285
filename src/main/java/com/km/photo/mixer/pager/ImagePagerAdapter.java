/*
 * Supplies a ViewPager with one full-size ImageView per image path and loads each file
 * asynchronously through Universal Image Loader. When a load finishes, the layout stored at the
 * same index in CollageStorage.layouts decides whether the picture is center-cropped, so the two
 * lists are expected to share positions.
 */
package com.km.photo.mixer.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.km.photo.mixer.freecollage.bean.CollageStorage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

	/**
	 * Kept as passed in. getCount reads its size on each call, so the page count follows changes
	 * made by the owner once refresh is called.
	 */
	private ArrayList<String> imagePaths;
	private Context context;

	private ImageLoader imageLoader;

	public ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
		this.context = context;
		this.imagePaths = imagePaths;
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * The object is the ImageView that instantiateItem returned for this position.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object instantiateItem(View container, final int position) {

		final ImageView imageView = new ImageView(context);
		try {
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.width = ViewPager.LayoutParams.MATCH_PARENT;
			params.height = ViewPager.LayoutParams.MATCH_PARENT;

			imageView.setLayoutParams(params);
			imageLoader.displayImage("file://" + imagePaths.get(position), imageView, new ImageLoadingListener() {

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

				}

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}

				@Override
				public void onLoadingComplete(String loadedImageUri, View view, Bitmap loadedImage) {
					// Positions past the end of CollageStorage.layouts keep the ImageView's
					// default scale type.
					if( CollageStorage.layouts.size()>position){
						// Center crop is applied only when the layout at this position is wider
						// than it is high.
						if(CollageStorage.layouts.get(position).getBaseWidth() > CollageStorage.layouts.get(position).getBaseHeight())
						{
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.invalidate();
						}
					}
				}
			});

		} catch (Exception e) {
		}

		((ViewPager) container).addView(imageView);
		// Returned even when the setup above threw, so the pager still receives a page for this
		// position and destroyItem can later remove it.
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ImageView) object);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

}
