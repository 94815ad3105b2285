package com.km.photo.mixer.filmstrips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture no larger than the size asked for: it is decoded with a power-of-two sampling
 * and then scaled down, keeping its aspect ratio, to fit inside maxWidth x maxHeight. A picture
 * that already fits keeps its size. Returns null when the picture cannot be read.
 */
public class BitmapLoader {

    private interface Source {
        InputStream open() throws IOException;
    }

    public static Bitmap loadScaledBitmap(final Context context, final Uri uri, int maxWidth, int maxHeight) {
        if (uri == null) {
            return null;
        }
        return decode(() -> context.getContentResolver().openInputStream(uri), maxWidth, maxHeight);
    }

    public static Bitmap decodeFile(Context context, final String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        return decode(() -> new FileInputStream(path), maxWidth, maxHeight);
    }

    /**
     * Reads from the file at path when fromPath is set, else from uri.
     */
    public static Bitmap loadScaledBitmap(Context context, int maxWidth, int maxHeight, boolean fromPath, Uri uri, String path) {
        return fromPath ? decodeFile(context, path, maxWidth, maxHeight) : loadScaledBitmap(context, uri, maxWidth, maxHeight);
    }

    private static Bitmap decode(Source source, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = source.open()) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = source.open()) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
            if (scale < 1f) {
                int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
                int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
