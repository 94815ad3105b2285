/*
 * Fills a LinearLayout with one icon per entry, forming a selectable menu. loadCategoryOfSticker
 * builds category icons loaded from remote paths and keeps one highlighted. The highlight is
 * tracked through the static fields shapeViews, lastIndex and isFirstTime, which every build
 * resets and every click reads. loadEffects builds plain icons from drawable resource IDs and
 * reports the clicked ID to its listener, without any highlight state.
 */
package com.km.photo.mixer.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.photo.mixer.R;
import com.km.photo.mixer.filmstrips.EffectSelectListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class UtilUIEffectMenu {
	/**
	 * View ID of the highlighted category icon, which is its position. It starts at 0 to match the
	 * first icon highlighted at build time.
	 */
	static int lastIndex = 0;
	/**
	 * Icons of the most recent category menu in position order, cleared at the start of each
	 * build.
	 */
	public static ArrayList<ImageView> shapeViews = new ArrayList<ImageView>();

	public static void loadCategoryOfSticker(Context context,
			LinearLayout layoutStickerMenu,
			final CategorySelectListener listener,
			ArrayList<CategoryItem> mListNames) {

		ImageLoader mImageLoader = ImageLoader.getInstance();

		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loader)
				.showImageForEmptyUri(R.drawable.loader).cacheOnDisk(true)
				.build();

		int imageSize = (int) context.getResources().getDimension(
				R.dimen.texture_view_size);

		if (layoutStickerMenu != null) {
			layoutStickerMenu.removeAllViewsInLayout();
		}

		shapeViews.clear();
		isFirstTime = true;
		lastIndex = 0;

		for (int i = 0; i < mListNames.size(); i++) {
			RelativeLayout featureLayout = (RelativeLayout) View.inflate(
					context, R.layout.layout_effect_item, null);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(imageSize, imageSize);
			featureLayout.setLayoutParams(param);
			TextView catName = (TextView) featureLayout
					.findViewById(R.id.textView_cat_name);
			// An exception while reading the name leaves the label blank instead of stopping the
			// build.
			try {
				catName.setText(mListNames.get(i).getCategoryName());
			} catch (Exception e) {
				catName.setText("");
			}

			final ImageView imgIcon = (ImageView) featureLayout
					.findViewById(R.id.imageViewCategoryIcon);
			// The ID is the list index, so the listener receives a position into mListNames and
			// lastIndex can be matched against shapeViews.
			imgIcon.setId(i);
			imgIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Clears the icon whose ID equals lastIndex, then highlights the clicked one.
					// For example, with icon 0 highlighted, clicking icon 2 makes 0 transparent,
					// highlights 2 and reports 2. Clicking the highlighted icon clears it and
					// reapplies it.
					for (int j = 0; j < shapeViews.size(); j++) {
						if (lastIndex == shapeViews.get(j).getId()) {
							shapeViews.get(j).setBackgroundColor(
									Color.TRANSPARENT);
						}
					}
					imgIcon.setBackgroundResource(R.drawable.ic_category_selector);
					lastIndex = imgIcon.getId();
					listener.onCategorySelect(imgIcon.getId());
				}
			});

			// isFirstTime is set back to true for each menu built. Only the first icon built while
			// it is true starts highlighted.
			if (isFirstTime) {
				imgIcon.setBackgroundResource(R.drawable.ic_category_selector);
				isFirstTime = false;
			}

			imgIcon.setTag(mListNames.get(i).getCategoryName());
			// Base path and icon name are joined with no separator added.
			mImageLoader.displayImage(
					mListNames.get(i).getBasePath()
							+ mListNames.get(i).getIconIamgeName(), imgIcon,
					mOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
			shapeViews.add(imgIcon);

			layoutStickerMenu.addView(featureLayout);
		}
	}

	/**
	 * Each view's ID is its drawable resource ID, so clicks report a resource ID rather than an
	 * index. Margins of 5 are in pixels.
	 */
	public static void loadEffects(Context context,
			LinearLayout layoutStickerMenu,
			final EffectSelectListener listener,final int[] stickers) {
		int imageSize = (int) context.getResources().getDimension(
				R.dimen.texture_view_size);

		if (layoutStickerMenu != null) {
			layoutStickerMenu.removeAllViewsInLayout();
		}

		for (int i = 0; i < stickers.length; i++) {

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					imageSize, imageSize);
			layoutParams.setMargins(5, 5, 5, 5);

			final ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(stickers[i]);
			imageView.setId(stickers[i]);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					listener.onStickerSelect(imageView.getId());
				}
			});
			layoutStickerMenu.addView(imageView);
		}
	}
	/**
	 * Shared by all builds; each call to loadCategoryOfSticker sets it true before the loop.
	 */
	static boolean isFirstTime = true;
}
