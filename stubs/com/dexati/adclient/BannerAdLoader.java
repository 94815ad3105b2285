/*
 * Stand-in for the maker's banner loader (com.dexati.adclient): it loads no banner,
 * so the frame it is given stays empty.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAdLoader {

    public static void loadBanner(FrameLayout container, Activity activity) {
    }
}
