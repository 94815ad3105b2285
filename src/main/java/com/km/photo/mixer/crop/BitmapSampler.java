/*
 * Decodes an image from a content Uri in two passes. A bounds-only decode reads the size, a loop
 * doubles the sample size, and a second stream decodes the pixels at that size.
 */
package com.km.photo.mixer.crop;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture from a Uri as large as allowed: sampled down by powers of two until its
 * shorter side is no less than minSideLength and its pixel count no more than maxPixels (-1: no
 * such bound).
 */
public class BitmapSampler {

    private final ContentResolver contentResolver;
    private final Uri uri;

    public BitmapSampler(ContentResolver contentResolver, Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    /**
     * Returns null when the size cannot be read, a stream throws IOException, or decoding runs out
     * of memory.
     */
    public Bitmap decodeFullSize(int minSideLength, int maxPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = contentResolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            // The side bound wins over the pixel bound. For 4000×3000 with minSide 1000 and
            // maxPixels 3,000,000, size 1 has 12M pixels and doubling leaves a 1500 side, so the
            // sample becomes 2. Size 2 has 3M pixels, and doubling again would leave 750, so the
            // loop stops at 2.
            while (fitsAfter(options.outWidth, options.outHeight, sampleSize * 2, minSideLength)
                    && (maxPixels != -1 && (long) options.outWidth * options.outHeight / ((long) sampleSize * sampleSize) > maxPixels)) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = contentResolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * A minSideLength of -1 puts no lower bound on the sampled side.
     */
    private static boolean fitsAfter(int width, int height, int sampleSize, int minSideLength) {
        return minSideLength == -1 || Math.min(width, height) / sampleSize >= minSideLength;
    }
}
