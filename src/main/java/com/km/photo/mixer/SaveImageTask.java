/*
 * Saves an edited picture to the shared gallery as a JPEG on a background thread, then opens
 * ShareActivity with the saved image's URI and shows a toast. onPreExecute shows either a blocking
 * dialog or an inline ProgressView with a five-second countdown, depending on the stored busy
 * flag. doInBackground processes the bitmap and calls saveBitmap. Either onPostExecute or the
 * countdown's onFinish reports the result, whichever finishes later. Without an in-app purchase,
 * an unwatermarked copy goes to the collage folder and the gallery copy gets a watermark.
 */
package com.km.photo.mixer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.km.photo.mixer.iap.BillingHelper;
import com.km.photo.mixer.layers.AppPrefs;
import com.km.photo.mixer.layers.BitmapProcessor;
import com.km.photo.mixer.layers.ProgressView;
import com.km.photo.mixer.stickers.ProcessProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SaveImageTask extends AsyncTask<Void, Void, Void> {

    public interface OnSaveListener {
        void onFinished();
    }

    /**
     * Fields other than the constructor arguments are filled in by the task itself: savedUri and
     * imageFile by saveBitmap, and timer and progressView only on the progress-view path.
     */
    private Activity activity;
    private Bitmap bitmap;
    private File imageFile, collageFile;
    private Uri savedUri;
    /**
     * Written on the background thread and read on the main thread by onPostExecute or the
     * countdown's onFinish.
     */
    private volatile boolean saved;
    /**
     * Set only when the countdown ends before the task has finished, which hands reporting over to
     * onPostExecute.
     */
    private boolean countdownDone;
    private LinearLayout layout;
    private ProcessProgressDialog loadingDialog;
    /**
     * Size is captured from the bitmap as passed in, so a zero-sized input makes doInBackground
     * skip saving and report failure.
     */
    private int width, height, progress;
    private OnSaveListener listener;
    private boolean useProgressView;
    private CountDownTimer timer;
    private ProgressView progressView;

    public SaveImageTask(Activity activity, Bitmap bitmap, LinearLayout layout) {
        this.activity = activity;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.bitmap = bitmap;
        this.layout = layout;
    }

    /**
     * Draws the source onto a new ARGB_8888 copy with the logo at a quarter of the image width,
     * keeping the logo's aspect ratio, in the bottom-right corner. For example, an 800x600 image
     * and a 200x100 logo give a 200x100 rect placed at (595, 496). The source bitmap is not
     * recycled.
     */
    public static Bitmap addWatermark(Context context, Bitmap bitmap) {
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        float logoHeight = logo.getHeight() / ((float) logo.getWidth());
        // Integer division, so widths not divisible by four are truncated before conversion to
        // float.
        float dst = bitmap.getWidth() / 4;
        RectF rect = new RectF(0, 0, dst, dst * logoHeight);
        rect.offsetTo((bitmap.getWidth() * 3) / 4 - 5, bitmap.getHeight() - rect.height() - 4);
        canvas.drawBitmap(logo, null, rect, null);
        logo.recycle();
        return newBitmap;
    }

    /**
     * Prefers DCIM/Camera, then the DCIM subfolder with the most entries (ties keep the first one
     * listed, two named folders excluded), and falls back to Pictures when DCIM has no usable
     * subfolder.
     */
    public static File getSaveDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDir = new File(dir, "Camera");
        if (cameraDir.exists() && cameraDir.isDirectory()) {
            return cameraDir;
        }
        File[] paths = dir.listFiles();
        File max = null;
        if (paths != null && paths.length > 0) {
            int count = 0, bk;
            File[] entries;
            for (File path : paths) {
                if (path.isDirectory() && (entries = path.listFiles()) != null && (bk = entries.length) > count &&
                        !path.getName().equalsIgnoreCase(".thumbnails") &&
                        !path.getName().equalsIgnoreCase("Facebook")) {
                    max = path;
                    count = bk;
                }
            }
        }
        if (max != null) {
            return max;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Compresses this.bitmap, not the parameter; doInBackground has already stored the processed
     * bitmap there, so both refer to the same image.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        File dir = getSaveDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = activity.getString(R.string.app_name) + System.currentTimeMillis() + ".jpg";
        imageFile = new File(dir, name);
        // onPreExecute of a later task reads this flag to choose the progress view over the
        // dialog.
        AppPrefs.setBusy(activity, true);
        try {
            // The clean copy must be written before the watermark replaces this.bitmap below.
            // Errors here are swallowed so they never block the gallery save, and collageFile
            // stays set even if writing fails.
            if (!BillingHelper.isInAppPurchased(activity)) {
                File cDir = new File(CollageFrames.create(activity).collageDir);
                if (!cDir.exists()) {
                    cDir.mkdirs();
                }
                collageFile = new File(cDir, imageFile.getName());
                try (FileOutputStream fos = new FileOutputStream(collageFile)) {
                    this.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (!BillingHelper.isInAppPurchased(activity)) {
                this.bitmap = addWatermark(activity, this.bitmap);
            }

            AppPrefs.setBusy(activity, true);
            OutputStream outputStream = null;
            // On Android 10 and later the image goes through MediaStore into DCIM/<app name>, and
            // imageFile supplies only the display name. Older versions write directly to imageFile
            // in the chosen directory and expose it through this package's FileProvider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFile.getName());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.ALBUM, activity.getString(R.string.app_name));
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + activity.getString(R.string.app_name));
                savedUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
                outputStream = resolver.openOutputStream(savedUri);
            } else {
                outputStream = new FileOutputStream(imageFile);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imageFile.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, imageFile.lastModified());
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                savedUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", imageFile);
            }
            try {
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            // Any exception, including a null URI from insert, leaves saved false, so the failure
            // toast is shown.
            activity.getContentResolver().notifyChange(savedUri, null);
            saved = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            saved = false;
        }
        return saved;
    }

    private void startCountdown() {
        // A 5000 ms timer with 100 ms ticks adds 2 per tick, so progress reaches about 100 by the
        // end. It runs independently of the background work; if it finishes before the save does,
        // the result is reported when the save completes.
        timer = new CountDownTimer(5000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                progress += 2;
                progressView.setProgress(progress, 1);
            }

            @Override
            public void onFinish() {
                progressView.hide();
                progressView.release();
                // AsyncTask sets FINISHED only after onPostExecute has run, so any other status
                // means the save is still pending.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    countdownDone = true;
                    return;
                }
                if (listener != null) {
                    listener.onFinished();
                }
                if (saved) {
                    Intent intent = new Intent(activity, ShareActivity.class);
                    intent.setData(savedUri);
                    if (collageFile != null) {
                        intent.putExtra("imagePath", collageFile.getAbsolutePath());
                    }
                    activity.startActivity(intent);
                    Toast.makeText(activity, R.string.saved_on_gallery, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.saving_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The zero-size check uses the dimensions captured in the constructor.
        if (width == 0 || height == 0) {
            return null;
        }
        bitmap = BitmapProcessor.process(bitmap);
        saved = saveBitmap(bitmap);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The dialog exists only on the non-busy path.
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
        // On the progress-view path, the countdown's onFinish reports the result instead, unless
        // the countdown ended before the save did.
        if (!useProgressView || countdownDone) {
            if (listener != null) {
                listener.onFinished();
            }
            if (saved) {
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.setData(savedUri);
                if (collageFile != null) {
                    intent.putExtra("imagePath", collageFile.getAbsolutePath());
                }
                activity.startActivity(intent);
                Toast.makeText(activity, R.string.saved_on_gallery, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.saving_failed, Toast.LENGTH_SHORT).show();
            }
        }
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPreExecute() {
        // The first save, with the flag unset, uses the dialog; saveBitmap then sets the flag.
        useProgressView = AppPrefs.isBusy(activity);
        if (!useProgressView) {
            loadingDialog = new ProcessProgressDialog(activity);
        } else {
            progressView = new ProgressView(activity, layout);
            progressView.show(activity.getString(R.string.processing));
            startCountdown();
        }
        super.onPreExecute();
    }
}
