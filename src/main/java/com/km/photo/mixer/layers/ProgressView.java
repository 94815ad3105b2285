package com.km.photo.mixer.layers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a message and a progress bar (0 to 100) inside a screen's own progress layout. The screen
 * sees the layout visible while the work runs (its back button waits for it); hide hides it again
 * and release takes the message and bar out of the layout.
 */
public class ProgressView {

    private final LinearLayout layout;
    private final TextView messageView;
    private final ProgressBar progressBar;

    public ProgressView(Activity activity, LinearLayout layout) {
        this.layout = layout;
        messageView = new TextView(activity);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
    }

    public void show(String message) {
        messageView.setText(message);
        if (messageView.getParent() == null) {
            layout.addView(messageView);
            layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        layout.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress, int secondaryProgress) {
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(secondaryProgress);
    }

    public void hide() {
        layout.setVisibility(View.GONE);
    }

    public void release() {
        layout.removeView(messageView);
        layout.removeView(progressBar);
    }
}
