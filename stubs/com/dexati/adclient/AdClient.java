/*
 * Stand-in for the maker's ad client (com.dexati.adclient), which cannot be had here.
 * No ad is ever ready or shown; init with a listener reports the ad closed at once,
 * so a screen that waits for the ad goes on.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class AdClient {

    public static int adTimeout;

    public interface AdListener {
        void onAdClosed();
    }

    public static void init(Activity activity, Application application, boolean purchased, final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onAdClosed);
        }
    }

    public static void init(Application application) {
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static void showAd(Activity activity) {
    }

    public static void setAdsRemoved(boolean removed) {
    }

    public static void setPremium(boolean premium) {
    }
}
