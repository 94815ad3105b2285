/*
 * Saves a bitmap as a PNG while a non-cancelable spinner is shown, then toasts the result.
 * onPreExecute shows the dialog on the UI thread, doInBackground runs saveImage on a worker
 * thread, and onPostExecute dismisses the dialog and reports the result. saveImage trims
 * transparent borders and writes the file under the app's folder on external storage. It then
 * notifies the context if it is an ImageSaveListener and recycles the bitmap it wrote.
 */
package com.km.photo.mixer.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.km.photo.mixer.R;
import com.km.photo.mixer.listener.ImageSaveListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class SaveTask extends AsyncTask<Void, Void, Void> {

    /**
     * These fields are static, so each new SaveTask replaces the context and bitmap that saveImage
     * reads.
     */
    private static Context mContext;
    private static Bitmap mViewBitmap;
    private ProgressDialog dialog;
    private boolean isSaved;

    public SaveTask(Context context, Bitmap viewBitmap) {
        mContext = context;
        mViewBitmap = viewBitmap;
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Saving...");
        dialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        isSaved = saveImage();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        dialog.dismiss();
        if (isSaved) Toast.makeText(mContext, "Saved Successfully", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(mContext, "Saving Failed.", Toast.LENGTH_SHORT).show();
        super.onPostExecute(aVoid);
    }

    /**
     * The listener callbacks are made from here, so when this runs through the task they run on
     * the background thread. The file name carries the current time in milliseconds, as in Frame
     * Board Framework_<millis>.png.
     */
    public static boolean saveImage() {

        mViewBitmap = cropTransparentArea(mViewBitmap);

        String saveFolderName = "Frame Board Framework";

        File imageStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + mContext.getString(R.string.app_name) + "/" + saveFolderName + "/");
        String imageName = saveFolderName + "_" + Calendar.getInstance().getTimeInMillis();
        //create storage directories, if they don't exist

        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }

        File mFile = new File(imageStorageDir, imageName + ".png");
        boolean isSaved = false;
        try {
            FileOutputStream fos = new FileOutputStream(mFile);
            try {
                mViewBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
            } finally {
                fos.close();
            }

            isSaved = true;
            if (mContext instanceof ImageSaveListener) {
                ImageSaveListener imageSaveListener = (ImageSaveListener) mContext;
                imageSaveListener.onImageSaved(mFile.getAbsolutePath());
            }
        } catch (Exception el) {
            el.printStackTrace();
            isSaved = false;
            if (mContext instanceof ImageSaveListener) {
                ImageSaveListener imageSaveListener = (ImageSaveListener) mContext;
                imageSaveListener.onImageSaveFailed(el);
            }
        }

        // The saved bitmap is recycled after a failure too, so it cannot be drawn again once this
        // returns.
        if (mViewBitmap != null) {
            mViewBitmap.recycle();
            mViewBitmap = null;
        }

        return isSaved;
    }

    /**
     * Checks every pixel to find the smallest box that holds all pixels that are not zero, and
     * copies that region. Example: in a 100x100 bitmap whose only such pixels are at (10,20) and
     * (29,59), the result is 20x40 taken from (10,20).
     */
    private static Bitmap cropTransparentArea(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int minX = width;
        int minY = height;
        int maxX = 0;
        int maxY = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (minY > y) {
                        minY = y;
                    }

                    if (maxY < y) {
                        maxY = y;
                    }

                    if (minX > x) {
                        minX = x;
                    }

                    if (maxX < x) {
                        maxX = x;
                    }
                }
            }
        }
        // bounds are inclusive, so the last opaque row and column count too
        width = maxX - minX + 1;
        // With no such pixel, minX stays at width and maxX at 0, so width comes out zero or
        // negative and the input is returned unchanged.
        height = maxY - minY + 1;

        Bitmap cropImage = bitmap;
        if (width > 0 && height > 0) {
            cropImage = Bitmap.createBitmap(bitmap, minX, minY, width, height);
        }
        return cropImage;
    }
}
