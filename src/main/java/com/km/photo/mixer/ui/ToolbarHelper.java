/*
 * Builds the mirror screen's row of option buttons. It clears the bar, then picks the 3D frame set
 * when mode is THREE_D_MODE and the plain mirror set otherwise. It adds one square ImageView per
 * drawable, and a tap on any of them hands that drawable id to the listener's onProgress. Sizes
 * are given in dp, so the row keeps the same physical size on any screen density.
 */
package com.km.photo.mixer.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.photo.mixer.R;
import com.km.photo.mixer.freecollage.bean.ProgressListener;
import com.km.photo.mixer.photomirror.EditorState;

/**
 * Fills the mirror screen's options bar: the plain mirrors (m1 ... m8) or the 3D frames
 * (frame_1 ... frame_6). A tap on one reports its drawable id through onProgress.
 */
public class ToolbarHelper {

    /**
     * Any mode other than THREE_D_MODE gets this set.
     */
    private static final int[] PLAIN_OPTIONS = { R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5, R.drawable.m8 };
    private static final int[] THREE_D_OPTIONS = { R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4,
            R.drawable.frame_5, R.drawable.frame_6 };

    public static void addMirrorOptions(Activity activity, LinearLayout bar, final ProgressListener listener, int mode) {
        // The bar is rebuilt on every call, so switching modes replaces the previous row instead
        // of appending a second one.
        bar.removeAllViews();
        int[] options = mode == EditorState.THREE_D_MODE ? THREE_D_OPTIONS : PLAIN_OPTIONS;
        // 56 dp converted to pixels: at density 2.0 each button is 112 px square.
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        // Padding and margins are an eighth of the size, 14 px at density 2.0.
        int padding = size / 8;
        for (final int option : options) {
            ImageView item = new ImageView(activity);
            item.setImageResource(option);
            item.setBackgroundResource(R.drawable.bg_mirror_option);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final loop variable is captured, so each button reports its own drawable
                    // id rather than the last one in the array.
                    listener.onProgress(option);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(padding, padding, padding, padding);
            bar.addView(item, params);
        }
    }
}
