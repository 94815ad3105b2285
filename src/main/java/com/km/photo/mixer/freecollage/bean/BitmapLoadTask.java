/*
 * Loads one image by URL with Universal Image Loader on a background thread and passes the bitmap
 * to a BitmapCallback on the main thread. Unless silent, a non-cancelable spinner covers the load,
 * and a failure also shows a connectivity toast.
 */
package com.km.photo.mixer.freecollage.bean;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.km.photo.mixer.R;
import com.km.photo.mixer.callback.BitmapCallback;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

    BitmapCallback listener;
    String url;
    /**
     * When true, no dialog or toast is shown, and a failed load is dropped without any callback.
     */
    boolean silent;
    Context context;
    ProgressDialog progressDialog;

    public BitmapLoadTask(Context context, String url, BitmapCallback listener,boolean silent) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.silent=silent;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Bitmap retBitmap = null;
        try {
            // loadImageSync blocks this worker thread; any exception is printed and becomes a null
            // result.
            retBitmap = ImageLoader.getInstance().loadImageSync(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(bitmap==null){
            // A silent load that failed does not notify the listener
            if(silent){
                return;
            }
            Toast.makeText(context, context.getString(R.string.check_internet_connections), Toast.LENGTH_LONG).show();
        }
        // A null bitmap reaches this call only in the non-silent case, right after the toast, so
        // listeners must accept null.
        listener.onBitmapReady(bitmap);
    }

    @Override
    protected void onPreExecute() {
        if(!silent) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
