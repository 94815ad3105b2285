package com.km.photo.mixer;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.km.photo.mixer.stickers.StickerImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: the one place the image loaders are set up, once when the app starts,
 * and the holder of the analytics tracker.
 */
public class ApplicationController extends Application {

	private static ApplicationController instance;
	private Tracker tracker;

	public static ApplicationController getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		StickerImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}
}
