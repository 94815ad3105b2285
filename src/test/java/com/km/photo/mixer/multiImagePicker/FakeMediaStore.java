package com.km.photo.mixer.multiImagePicker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore for tests: image rows (path, id, album) answered to queries on the
 * "media" authority, with "column=?" selections.
 */
public class FakeMediaStore extends ContentProvider {

    private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN };
    private static final List<Object[]> rows = new ArrayList<>();
    private static final List<File> inserted = new ArrayList<>();
    /** Storage not mounted: inserts fail. */
    public static boolean unavailable;

    public static void install() {
        rows.clear();
        inserted.clear();
        unavailable = false;
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes the bitmap as a PNG file and adds it as a photo of the album. */
    public static File addPhoto(File dir, String name, Bitmap bitmap, String album) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long id = rows.size() + 1;
        rows.add(new Object[] { id, file.getAbsolutePath(), album, String.valueOf(album.hashCode()), System.currentTimeMillis() - id });
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            if (selection != null) {
                String column = selection.substring(0, selection.indexOf('=')).trim();
                if (!String.valueOf(row[indexOf(column)]).equals(selectionArgs[0])) {
                    continue;
                }
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static int indexOf(String column) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(column)) {
                return i;
            }
        }
        throw new IllegalArgumentException(column);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    /**
     * A new image row; its file, RELATIVE_PATH/DISPLAY_NAME under the external storage folder as on
     * a device, is written through openFile. While the store is unavailable (storage not mounted)
     * it makes no row and answers null, as the media store does.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (unavailable) {
            return null;
        }
        String folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File file = new File(folder == null ? getContext().getCacheDir() : new File(Environment.getExternalStorageDirectory(), folder),
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        file.getParentFile().mkdirs();
        long id = rows.size() + 1;
        rows.add(new Object[] { id, file.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.ALBUM), "saved", System.currentTimeMillis() });
        inserted.add(file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = (String) rows.get((int) ContentUris.parseId(uri) - 1)[1];
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** The file of an image row. */
    public static File fileOf(Uri uri) {
        return new File((String) rows.get((int) ContentUris.parseId(uri) - 1)[1]);
    }

    /** The files of the images inserted (saved) since install. */
    public static List<File> insertedFiles() {
        return inserted;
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
