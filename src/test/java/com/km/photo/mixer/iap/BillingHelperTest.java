/*
 * Checks that BillingHelper reports unpaid on a fresh install and paid once AppPrefs records a
 * purchase. checkAlreadyPurchased gets null as its first and third arguments in both tests and
 * must still answer.
 */
package com.km.photo.mixer.iap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.km.photo.mixer.layers.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    @Test
    public void aNewInstallIsUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertFalse(BillingHelper.isInAppPurchased(activity));
        // A check on an unpaid install must not mark it paid, so isInAppPurchased is asked again
        // afterwards.
        assertFalse(BillingHelper.checkAlreadyPurchased(null, activity, null));
        assertFalse(BillingHelper.isInAppPurchased(activity));
    }

    @Test
    public void aPurchaseTheStoreFoundUnlocksTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppPrefs.setPurchased(activity, true);
        assertTrue(BillingHelper.checkAlreadyPurchased(null, activity, null));
        assertTrue(BillingHelper.isInAppPurchased(activity));
    }
}
