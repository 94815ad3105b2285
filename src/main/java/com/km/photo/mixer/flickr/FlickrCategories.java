/*
 * Holds the preset search names and their grid icons for each category as parallel arrays.
 * CategoryAdapter pairs the two arrays by position, and selectCategory indexes the names array
 * again with the tapped position. The adapter's row count comes from the names array, so each
 * icons array needs at least as many entries. The animal, beach, forest and waterfall sets have
 * nine entries each, and the popular set has eight.
 */
package com.km.photo.mixer.flickr;

import com.km.photo.mixer.R;

public class FlickrCategories
{
	/**
	 * These arrays are public, static and not final, so code elsewhere could replace or change
	 * them. Both the adapter and selectCategory would then read the new contents.
	 */
	public static String[] animalNames = {"Tiger", "Kangaroo", "Penguin", "Lion", "Panda", "Horse", "Bear", "Monkey",
			"Zebra"};
	
	public static int[] animalIcons = {R.drawable.ic_tiger, R.drawable.ic_kangaroo, R.drawable.ic_penguin, R.drawable.ic_lion,
			R.drawable.ic_panda, R.drawable.ic_horse, R.drawable.ic_bear, R.drawable.ic_monkey, R.drawable.ic_zebra,};
	
	public static String[] beachNames = {"Sunset", "Tropical", "Wallpaper", "Night", "Maya Bay", "Waikiki", "Surfer Paradise",
			"Miami", "Goa"};
	
	/**
	 * Every beach and forest entry uses the same drawable, so these rows differ only by their
	 * label.
	 */
	public static int[] beachIcons = {R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon,
			R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon,
			R.drawable.beachicon, R.drawable.beachicon,};
	
	public static String[] forestNames = {"Rainforest", "Night Forest", "Fall Forest", "Forest Waterfall", "Forest Animals",
			"Island Forest", "Amazon Rainforest", "Sequoia National Forest", "Daintree Rainforest",};
	
	public static int[] forestIcons = {R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon,
			R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon,
			R.drawable.beachicon, R.drawable.beachicon,};
	
	public static String[] waterfallNames = {"Niagara", "Yosemite", "Victoria", "Angel", "Jog", "BridalVeil", "Horseshoe",
			"Shivanasamudra", "Rainbow",};
	
	public static int[] waterfallIcons = {R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon,
			R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon,
			R.drawable.waterfall_icon, R.drawable.waterfall_icon,};
	
	/**
	 * " Beautiful Nature" has a leading space, which goes into the search query unchanged.
	 */
	public static String[] popularNames = {"Spring Season", "Flowers", "Fall Season", " Beautiful Nature", "Waterfalls", "Beach",
			"Forest", "Mountains",};
	
	public static int[] popularIcons = {R.drawable.ic_spring, R.drawable.ic_flowers, R.drawable.ic_fall,
			R.drawable.ic_beautifulnature, R.drawable.ic_waterfalls, R.drawable.ic_beach, R.drawable.ic_forest,
			R.drawable.ic_mountains,};
	
}
