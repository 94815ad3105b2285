/*
 * Builds three brush menus into caller-supplied layouts, one inflated item per icon with its
 * label, and sets each icon's view id to its drawable id. That id is reported to the
 * BrushSelectListener and is also used to find the tapped item. The three static lists are shared
 * by every click handler: a tap first resets all loaded menus through setUnselectAll, then
 * highlights the tapped icon and saves its selected drawable through PreferenceUtil. On load, each
 * menu re-highlights its item if the saved id belongs to it.
 */
package com.km.drawonphotolib.brushstyles;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.photo.mixer.R;

import java.util.ArrayList;
import java.util.List;

public class UtilUIEffectMenu {

	/**
	 * One list per menu, holding its icons in build order; index i must match index i of that
	 * menu's BASIC_BRUSH array, since setUnselectAll resets by position.
	 */
	private static List<ImageView> mImageList1 = new ArrayList<ImageView>();
	private static List<ImageView> mImageList2 = new ArrayList<ImageView>();
	private static List<ImageView> mImageList3 = new ArrayList<ImageView>();
	 
	public static void loadEffects1(final Context context,LinearLayout containerEffects,
			final BrushSelectListener listener,final int arrEffectIcons[],
			String arrEffectNames[]) {
		// Replacing the list means a rebuilt menu drops its earlier icons from setUnselectAll's
		// reach.
		mImageList1 =  new ArrayList<ImageView>();
		// Local list captured by this menu's click handlers; it is copied into mImageList1 only
		// after the loop.
		final List<ImageView> imageList = new ArrayList<ImageView>();
	
		// Precondition: arrEffectNames is at least as long as arrEffectIcons, and arrEffectIcons
		// is no longer than SELECTED_STATE1 and BASIC_BRUSH1, whose entries are read by the same
		// index.
		for (int i = 0; i < arrEffectIcons.length; i++) {
		
			final int size = arrEffectIcons.length;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View viewEffect = inflater.inflate(
					R.layout.draw_on_photo_lib_layout_effect_item, null);

			final ImageView imageView = (ImageView) viewEffect
					.findViewById(R.id.imageViewCategoryIcon);
			
			TextView textViewEffectName = (TextView) viewEffect
					.findViewById(R.id.textView_cat_name);
			
			imageView.setImageResource(arrEffectIcons[i]);
			textViewEffectName.setText(arrEffectNames[i]);
			imageView.setImageResource(arrEffectIcons[i]);
			// the drawable id doubles as the view id to identify the brush
			imageView.setId(arrEffectIcons[i]);
			imageList.add(imageView);

			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onBrushSelect(imageView.getId());
				 
				  // Clears all three menus so a highlight left in another menu is removed before
				  // this one is set.
				  setUnselectAll(context);
			
					// Example: tapping the third item (Blur) matches at i = 2, so
					// SELECTED_STATE1[2] is shown and saved, while every other index gets its
					// BASIC_BRUSH1 icon.
					for (int i = 0; i < size; i++) {
						if (imageList.get(i).getId() == imageView.getId()) {
						imageList.get(i)
								.setImageResource(Constant.SELECTED_STATE1[i]);
							PreferenceUtil.setCurrentSelectionDrawable(
									context,
									Constant.SELECTED_STATE1[i]);
							Log.e("set", ""+ Constant.SELECTED_STATE1[i]);
						} else {
							imageList.get(i).setImageResource(Constant.BASIC_BRUSH1[i]);
						}
					}

				}
			});

			containerEffects.addView(viewEffect);
		}

		// Copies the built items into the shared list that setUnselectAll walks.
		mImageList1.addAll(imageList);
		
		int selection = PreferenceUtil
				.getCurrentSelectionDrawable(context);
		
		// Restores the saved choice: with the default value, SELECTED_STATE1[0] matches and Dash
		// is highlighted; a saved id from menu 2 or 3 matches nothing here, so all icons stay in
		// their normal state.
		for (int i = 0; i < arrEffectIcons.length; i++) {
			if(selection==Constant.SELECTED_STATE1[i]){
				imageList.get(i).setImageResource(Constant.SELECTED_STATE1[i]);	
				Log.e("get", ""+ Constant.SELECTED_STATE1[i]);
			 }
		}
	}
	
	 
	/**
	 * Same flow as loadEffects1, but bound to the group-2 arrays and mImageList2; the same length
	 * preconditions apply against SELECTED_STATE2 and BASIC_BRUSH2.
	 */
	public static void loadEffects2(final Context context,LinearLayout containerEffects,
			final BrushSelectListener itemclickListener,final int arrEffectIcons[],
			String arrEffectNames[]) {
		mImageList2 =  new ArrayList<ImageView>();
		final List<ImageView> imageList = new ArrayList<ImageView>();
	
		for (int i = 0; i < arrEffectIcons.length; i++) {
		
			final int size = arrEffectIcons.length;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View viewEffect = inflater.inflate(
					R.layout.draw_on_photo_lib_layout_effect_item, null);

			final ImageView imageView = (ImageView) viewEffect
					.findViewById(R.id.imageViewCategoryIcon);
			
			TextView textViewEffectName = (TextView) viewEffect
					.findViewById(R.id.textView_cat_name);
			
			imageView.setImageResource(arrEffectIcons[i]);
			textViewEffectName.setText(arrEffectNames[i]);
			imageView.setId(arrEffectIcons[i]);
			imageList.add(imageView);

			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					itemclickListener.onBrushSelect(imageView.getId());
					
					setUnselectAll(context);
					for (int i = 0; i < size; i++) {
						if (imageList.get(i).getId() == imageView.getId()) {
						imageList.get(i)
								.setImageResource(Constant.SELECTED_STATE2[i]);	
							
							
							PreferenceUtil.setCurrentSelectionDrawable(
									context,
									Constant.SELECTED_STATE2[i]);
						} else {
							imageList.get(i).setImageResource(Constant.BASIC_BRUSH2[i]);
							
						}
					}
				}
			});

			containerEffects.addView(viewEffect);
		}

		mImageList2.addAll(imageList);
		int selection = PreferenceUtil
				.getCurrentSelectionDrawable(context);
		// Highlights an item only if the saved id is one of SELECTED_STATE2.
		for (int i = 0; i < arrEffectIcons.length; i++) {
			if(selection==Constant.SELECTED_STATE2[i]){
				imageList.get(i).setImageResource(Constant.SELECTED_STATE2[i]);	
				Log.e("get", ""+ Constant.SELECTED_STATE2[i]);
			 }
		}
		
	}


	/**
	 * Same flow again for group 3, using SELECTED_STATE3, BASIC_BRUSH3 and mImageList3.
	 */
	public static void loadEffects3(final Context context,LinearLayout containerEffects,
			final BrushSelectListener itemclickListener,final int arrEffectIcons[],
			String arrEffectNames[]) {
		mImageList3 =  new ArrayList<ImageView>();
		final List<ImageView> imageList = new ArrayList<ImageView>();
	
		for (int i = 0; i < arrEffectIcons.length; i++) {
		
			final int size = arrEffectIcons.length;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View viewEffect = inflater.inflate(
					R.layout.draw_on_photo_lib_layout_effect_item, null);

			final ImageView imageView = (ImageView) viewEffect
					.findViewById(R.id.imageViewCategoryIcon);
			
			TextView textViewEffectName = (TextView) viewEffect
					.findViewById(R.id.textView_cat_name);
			
			imageView.setImageResource(arrEffectIcons[i]);
			textViewEffectName.setText(arrEffectNames[i]);
			imageView.setId(arrEffectIcons[i]);
			imageList.add(imageView);

			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					itemclickListener.onBrushSelect(imageView.getId());
				
					setUnselectAll(context);
					for (int i = 0; i < size; i++) {
						if (imageList.get(i).getId() == imageView.getId()) {
						imageList.get(i)
								.setImageResource(Constant.SELECTED_STATE3[i]);	
							
							
							PreferenceUtil.setCurrentSelectionDrawable(
									context,
									Constant.SELECTED_STATE3[i]);
						} else {
							imageList.get(i).setImageResource(Constant.BASIC_BRUSH3[i]);
						}
					}
				}
			});

			containerEffects.addView(viewEffect);
		}

		mImageList3.addAll(imageList);
		int selection = PreferenceUtil
				.getCurrentSelectionDrawable(context);
		// A saved id from menu 3 highlights its item here; for example, tapping the fourth item
		// saves SELECTED_STATE3[3], which matches at i = 3 on the next load.
		for (int i = 0; i < arrEffectIcons.length; i++) {
			if(selection==Constant.SELECTED_STATE3[i]){
				imageList.get(i).setImageResource(Constant.SELECTED_STATE3[i]);	
				Log.e("get", ""+ Constant.SELECTED_STATE3[i]);
			 }
		}
		
	}
	
	// Resets every brush icon in all three menus to its normal state
	private static void setUnselectAll(Context context){
		// A menu that has not been loaded yet has an empty list, so its loop does nothing.
		for (int i2 = 0; i2 < mImageList1.size(); i2++) {
			mImageList1.get(i2)
			.setImageResource(Constant.BASIC_BRUSH1[i2]);
		}
	
		for (int i2 = 0; i2 < mImageList2.size(); i2++) {
			mImageList2.get(i2).setImageResource(Constant.BASIC_BRUSH2[i2]);
		}
		
		for (int i2 = 0; i2 < mImageList3.size(); i2++) {
			mImageList3.get(i2).setImageResource(Constant.BASIC_BRUSH3[i2]);
		}
	}
	
	
}
