/*
 * Runs the layout on a background thread and updates the view on the main thread, with a progress
 * dialog shown in between. The String params are not read, and the task always returns null. The
 * effect code and blend mode given to the constructor are passed unchanged to the chosen
 * MirrorEffects layout method.
 */
package com.km.photo.mixer.photomirror;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.km.photo.mixer.stickers.ProcessProgressDialog;

/**
 * Renders one of four two-panel layouts from ConstantPhotoMirror.mBmpOriginalImage into
 * ConstantPhotoMirror.mBmpResultantImage, then shows that shared static result in the view.
 */
public class MirrorTask extends AsyncTask<String, String, String> {
	private MirrorView mEffectView;
	private Context mContext;
	private ProcessProgressDialog mProcessProgressDialog;
	private MirrorEffect mMirrorEffect;
	private int mColorEffect;
	Resources res;
	private BlendMode mReflectionType;

	public MirrorTask(MirrorView view, Context context,
			MirrorEffect mirrorEffect, int ColorEffect,
			BlendMode reflectionType) {
		mEffectView = view;
		mContext = context;
		mMirrorEffect = mirrorEffect;
		mColorEffect = ColorEffect;
		mReflectionType = reflectionType;
		// Resources are read once here and passed to each layout call.
		res = mContext.getResources();
	}

	@Override
	protected void onPreExecute() {

		// The context must be an Activity, since it is cast here; any other Context throws
		// ClassCastException.
		mProcessProgressDialog = new ProcessProgressDialog((Activity) mContext);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		// A null mMirrorEffect throws here. A value outside the four leaves
		// ConstantPhotoMirror.mBmpResultantImage unchanged, and its earlier bitmap is shown again.
		if (mMirrorEffect.equals(MirrorEffect.LEFT)) {
			ConstantPhotoMirror.mBmpResultantImage = MirrorEffects.getLeftMirrored(
					ConstantPhotoMirror.mBmpOriginalImage, mColorEffect, mReflectionType, res);
		} else if (mMirrorEffect.equals(MirrorEffect.RIGHT)) {
			ConstantPhotoMirror.mBmpResultantImage = MirrorEffects.getRightMirrored(
					ConstantPhotoMirror.mBmpOriginalImage, mColorEffect, mReflectionType, res);
		} else if (mMirrorEffect.equals(MirrorEffect.TOP)) {
			ConstantPhotoMirror.mBmpResultantImage = MirrorEffects.getTopMirrored(
					ConstantPhotoMirror.mBmpOriginalImage, mColorEffect, mReflectionType, res);
		} else if (mMirrorEffect.equals(MirrorEffect.BOTTOM)) {
			ConstantPhotoMirror.mBmpResultantImage = MirrorEffects.getBottomMirrored(
					ConstantPhotoMirror.mBmpOriginalImage, mColorEffect, mReflectionType, res);
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs after doInBackground, so the view gets whatever mBmpResultantImage holds then. The
		// dialog is dismissed only after the view is invalidated.
		mEffectView.setBitmap(ConstantPhotoMirror.mBmpResultantImage);
		mEffectView.invalidate();
		mProcessProgressDialog.dismissDialog();
		super.onPostExecute(result);
	}
}
