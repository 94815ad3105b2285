package com.km.photo.mixer;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Abstract base Activity that gives all our Activities a shared image loader.
 */
public abstract class BaseActivity extends Activity {


    /**
     * Assigned when the object is constructed, so subclasses can use the shared ImageLoader
     * already in onCreate.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

}
