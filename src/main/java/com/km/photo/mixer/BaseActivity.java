package com.km.photo.mixer;

import android.app.Activity;

import imagecache.ImageCacheManager;

/**
 * Abstract base Activity that gives all our Activities a shared image loader.
 */
public abstract class BaseActivity extends Activity {


    /**
     * Assigned when the object is constructed, so subclasses can use the shared ImageCacheManager
     * already in onCreate.
     */
    protected ImageCacheManager imageLoader = ImageCacheManager.getInstance();

}
