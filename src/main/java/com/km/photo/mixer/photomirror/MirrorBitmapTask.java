/*
 * Builds a two-part mirror image off the UI thread and shows it in a MirrorView. onPreExecute
 * creates a progress dialog from the context, which must be an Activity for the cast to succeed.
 * doInBackground reads the shared static MirrorBitmaps.source and writes MirrorBitmaps.result
 * through the MirrorTransforms method for the chosen side. onPostExecute then hands that result to
 * the view, redraws it and dismisses the dialog.
 */
package com.km.photo.mixer.photomirror;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

public class MirrorBitmapTask extends AsyncTask<String, String, String>
{
    private Context context;
    private MirrorEffect effect;
    private com.km.photo.mixer.stickers.ProcessProgressDialog loadingDialog;
    private MirrorView mirrorView;
    private int effectId;
    private BlendMode blendMode;
    Resources resources;


    public MirrorBitmapTask(MirrorView mirrorView, Context context, MirrorEffect effect, int effectId, BlendMode blendMode){
        this.mirrorView = mirrorView;
        this.context = context;
        this.effect = effect;
        this.effectId = effectId;
        this.blendMode = blendMode;
        this.resources = context.getResources();
    }

    /**
     * Runs on the background thread and needs a non-null effect. Any effect other than LEFT,
     * RIGHT, TOP or BOTTOM leaves MirrorBitmaps.result as it was, so onPostExecute shows whatever
     * was there before. The returned string is always null, because the bitmap travels through
     * MirrorBitmaps instead.
     */
    @Override
    protected String doInBackground( String... params )
    {
        if (this.effect.equals( MirrorEffect.LEFT ))
        {
            MirrorBitmaps.result = MirrorTransforms.createLeftMirror(MirrorBitmaps.source, this.effectId, blendMode, this.resources);
        }
        else if (this.effect.equals( MirrorEffect.RIGHT ))
        {
            MirrorBitmaps.result = MirrorTransforms.createRightMirror(MirrorBitmaps.source, this.effectId, blendMode, this.resources);
        }
        else if (this.effect.equals( MirrorEffect.TOP ))
        {
            MirrorBitmaps.result = MirrorTransforms.createTopMirror(MirrorBitmaps.source, this.effectId, blendMode, this.resources);
        }
        else if (this.effect.equals( MirrorEffect.BOTTOM ))
        {
            MirrorBitmaps.result = MirrorTransforms.createBottomMirror(MirrorBitmaps.source, this.effectId, blendMode, this.resources);
        }
        return null;
    }

    @Override
    protected void onPostExecute( String result )
    {
        // Runs on the UI thread after doInBackground, so the dialog created in onPreExecute
        // already exists here.
        mirrorView.setBitmap( MirrorBitmaps.result );
        mirrorView.invalidate();
        loadingDialog.dismissDialog();
        super.onPostExecute( result );
    }

    @Override
    protected void onPreExecute()
    {
        loadingDialog = new com.km.photo.mixer.stickers.ProcessProgressDialog( (Activity) context );
        super.onPreExecute();
    }

}
