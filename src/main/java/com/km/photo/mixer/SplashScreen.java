/*
 * Decides when the splash screen hands off to StartScreen, based on the purchase state and launch
 * count read in onCreate. On a first launch it may load resources in the background, and it waits
 * on both a timer and an ad. Purchased users leave at once. Other users wait on a timer and an ad
 * whose timeout depends on the launch count. Whichever of load, ad close or timer comes first
 * navigates, and the navigated flag turns the rest into no-ops.
 */
package com.km.photo.mixer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.km.photo.mixer.iap.BillingHelper;
import com.km.photo.mixer.layers.LoadResult;
import com.km.photo.mixer.layers.ResourceLoadTask;
import com.km.photo.mixer.photocollagebuilder.model.PermissionHelper;

public class SplashScreen extends AppCompatActivity implements com.dexati.adclient.AdClient.AdListener {

    private final int delayMillis = 5000;
    /**
     * Set once navigation starts; every exit path checks it, so StartScreen is opened and this
     * activity finished at most once.
     */
    private boolean navigated = false;
    private final Handler fallbackHandler = new Handler();

    private void startLoadingTask() {
        // Without permissions no loader runs, so on a first launch only the timer or an ad close
        // can move on.
        if (PermissionHelper.hasPermissions(this)) {
            ResourceLoadTask resourceLoadTask = new ResourceLoadTask(
                    this,
                    new ResourceLoadTask.OnLoadListener() {
                        @Override
                        public void onLoaded(LoadResult loadResult) {
                            openMainActivity();
                        }
                    }
            );
            resourceLoadTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    ResourceLoadTask.INPUT_PATH
            );
        }
    }

    public void openMainActivity() {
        if (navigated) return;
        navigated = true;

        Intent i = new Intent(this, StartScreen.class);
        startActivity(i);
        this.finish();
    }

    @Override
    public void onAdClosed() {
        if (!navigated) openMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        boolean isPurchased = BillingHelper.isInAppPurchased(this);
        int openCount = com.km.photo.mixer.layers.AppPrefs.getLaunchCount(this);

        if (openCount == 0 || com.km.photo.mixer.layers.AppPrefs.isFirstLaunch(this)) {
            // First launch: load resources in background and show ads
            startLoadingTask();
            fallbackHandler.postDelayed(new Runnable() {
                public void run() {
                    // The first-launch flag is cleared only when this timer fires; if the activity
                    // is destroyed sooner, onDestroy removes the callback and the flag stays set.
                    com.km.photo.mixer.layers.AppPrefs.setFirstLaunch(SplashScreen.this, false);
                    if (!navigated) {
                        navigated = true;
                        Intent i = new Intent(SplashScreen.this, StartScreen.class);
                        startActivity(i);
                        SplashScreen.this.finish();
                    }
                }
            }, delayMillis);
            com.dexati.adclient.AdClient.init(this, getApplication(), isPurchased, this);
        } else if (isPurchased) {
            // Purchased user: no ad listener, go straight on
            com.dexati.adclient.AdClient.init(this, getApplication(), true, null);
            openMainActivity();
        } else {
            // Show ads, with a short delay as safety net
            fallbackHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!navigated) openMainActivity();
                }
            }, delayMillis);
            // More than five launches gives 30 * 1000, otherwise 45 * 1000; e.g. openCount 6
            // yields 30000 and openCount 3 yields 45000.
            com.dexati.adclient.AdClient.adTimeout = (openCount > 5) ? 30 * 1000 : 45 * 1000;
            com.dexati.adclient.AdClient.init(this, getApplication(), false, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback on this handler, so a timer can't start
        // StartScreen after the activity is gone.
        fallbackHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
