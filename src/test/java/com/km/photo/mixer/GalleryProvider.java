package com.km.photo.mixer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's media store for the tests: an inserted image is the file
 * RELATIVE_PATH/DISPLAY_NAME under the external storage folder, as on a device. While it is
 * unavailable (storage not mounted) it makes no entry and answers null, as the media store does.
 */
public class GalleryProvider extends ContentProvider {

    private final Map<Long, File> files = new HashMap<>();
    boolean unavailable;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (unavailable) {
            return null;
        }
        File file = new File(new File(Environment.getExternalStorageDirectory(),
                values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        long id = files.size() + 1;
        files.put(id, file);
        Uri item = ContentUris.withAppendedId(uri, id);
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
            try {
                file.getParentFile().mkdirs();
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(item, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return item;
    }

    File fileOf(Uri uri) {
        return files.get(ContentUris.parseId(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
