/*
 * Provides one lazily created StickerImageLoader through double-checked locking. The volatile
 * field makes the instance, once set, visible to every thread.
 */
package com.km.photo.mixer.stickers;

import com.nostra13.universalimageloader.core.ImageLoader;

public class StickerImageLoader extends ImageLoader
{
	private static volatile StickerImageLoader instance;

	public static StickerImageLoader getInstance() 
	{
		if (instance == null) {
			synchronized (ImageLoader.class) 
			{
				if (instance == null) {
					instance = new StickerImageLoader();
				}
			}
		}
		
		return instance;
	}
}
