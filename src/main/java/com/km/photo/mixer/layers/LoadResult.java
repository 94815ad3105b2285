package com.km.photo.mixer.layers;

/**
 * What ResourceLoadTask loaded: the number of frame layouts now in CollageStorage.layouts.
 */
public class LoadResult {

    public final int layoutCount;

    public LoadResult(int layoutCount) {
        this.layoutCount = layoutCount;
    }
}
