/*
 * Shows a full-screen translucent dialog running a frame animation as soon as it is constructed,
 * and closes it when dismissDialog is called. Because the dialog cannot be cancelled,
 * dismissDialog is the only way to close it. StickerDownloader creates one before each JSON
 * download and dismisses it when the download ends.
 */
package com.km.photo.mixer.stickers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.km.photo.mixer.R;

public class ProcessProgressDialog 
{
	private Activity mContext;
	private Dialog dialog;
	AnimationDrawable frameAnimation;

	public ProcessProgressDialog(Activity context) 
	{
		mContext = context;
		initDialog();
	}

	private void initDialog() {

		dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater lInflater = (LayoutInflater) mContext.getLayoutInflater();
		View v = lInflater.inflate(R.layout.process_dialog, null);
		dialog.setContentView(v);
		// With cancel disabled, the back key cannot close the dialog, so every path that creates
		// it must end in dismissDialog.
		dialog.setCancelable(false);
		ImageView imageViewProcess = (ImageView)dialog.findViewById(R.id.imageViewProcess);

		// The cast requires the ImageView in process_dialog to hold an AnimationDrawable; any
		// other drawable throws ClassCastException here.
		frameAnimation = (AnimationDrawable) imageViewProcess.getDrawable();
		frameAnimation.setCallback(imageViewProcess);
		frameAnimation.setVisible(true, true);
		frameAnimation.start();

		dialog.show();

	}
	public void dismissDialog()
	{
		if (frameAnimation!=null) 
		{
			frameAnimation.stop();	
		}
		
		dialog.dismiss();

	}

}
