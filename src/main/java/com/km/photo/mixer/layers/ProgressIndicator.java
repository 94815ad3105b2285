package com.km.photo.mixer.layers;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A progress dialog with a message that the user cannot cancel; dismiss closes it.
 */
public class ProgressIndicator {

    private final ProgressDialog dialog;

    public ProgressIndicator(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
    }

    public void show(String message) {
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
