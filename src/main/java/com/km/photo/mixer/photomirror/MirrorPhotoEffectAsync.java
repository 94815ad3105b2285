/*
 * Flips one bitmap off the main thread while a non-cancelable progress dialog shows, then passes
 * the result to the listener on the main thread. Top and bottom directions get a vertical flip and
 * left and right a horizontal one, each with the stored effect code and blend mode.
 */
package com.km.photo.mixer.photomirror;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.km.photo.mixer.photomirror.MirrorView2.MirrorDirection;

public class MirrorPhotoEffectAsync extends AsyncTask<Bitmap, Integer, Bitmap> {
    private OnMirrorGeneratedListener listener;
    private ProgressDialog dialog;
    private Context mContext;
    private int effectType;
    private BlendMode reflaction;
    private MirrorDirection mirrorType;
    
    public MirrorPhotoEffectAsync(Context context, int effect, BlendMode type, MirrorDirection twoMirrorType, OnMirrorGeneratedListener mirrorGeneratedListener) {
        listener = mirrorGeneratedListener;
        this.mContext = context;
        this.mirrorType = twoMirrorType;
        this.effectType = effect;
        this.reflaction = type;
        dialog = new ProgressDialog(context);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
    }
    
    @Override
    protected void onPreExecute() {
        dialog.show();
        super.onPreExecute();
    }
    
    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        // Only params[0] is read, so execute needs one bitmap. A direction other than the four,
        // including null, returns null.
        return MirrorDirection.BOTTOM_MIRROR == mirrorType || MirrorDirection.TOP_MIRROR == mirrorType ? MirrorEffects.getVMirror(mContext.getResources(), params[0], effectType, reflaction) : MirrorDirection.LEFT_MIRROR == mirrorType || MirrorDirection.RIGHT_MIRROR == mirrorType ? MirrorEffects.getHMirror(mContext.getResources(), params[0], effectType, reflaction) : null;
    }
    
    @Override
    protected void onPostExecute(Bitmap result) {
        // The dialog is dismissed first in every case, but the listener is called only for a
        // non-null result.
        dialog.dismiss();
        if (result != null) {
            listener.mirrorGenerated(result);
        }
        super.onPostExecute(result);
    }
    
    public interface OnMirrorGeneratedListener {
        public void mirrorGenerated(Bitmap b);
    }
    
}
