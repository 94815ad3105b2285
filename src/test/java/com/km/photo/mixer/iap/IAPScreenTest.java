/*
 * Exercises IAPScreen's purchase, continue and restore actions, idling the main looper after each
 * one so posted billing callbacks run. The first test checks that a purchase attempt leaves the
 * app unpaid and that continuing answers with the chosen product's id. The second checks that
 * restore clears a stored purchase flag that the store does not back.
 */
package com.km.photo.mixer.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.km.photo.mixer.R;
import com.km.photo.mixer.layers.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPScreenTest {

    @Test
    public void aPurchaseAttemptEndsUnpaidAndContinueAnswersTheChosenProduct() {
        IAPScreen screen = Robolectric.buildActivity(IAPScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The free-trial option is selected by a click, then onStartFreeTrial is called directly
        // with a null view.
        screen.findViewById(R.id.rl_free_trial).performClick();
        screen.onStartFreeTrial(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BillingHelper.isInAppPurchased(screen));

        // Continue must finish with RESULT_OK and put the selected product id under "purcaseType",
        // spelled as the screen writes it.
        screen.onClickContinue(null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("photomixer.subscription.weekly01", shadowOf(screen).getResultIntent().getStringExtra("purcaseType"));
    }

    @Test
    public void restoreAsksTheStoreAndRestoresNothingTheStoreDoesNotHold() {
        IAPScreen screen = Robolectric.buildActivity(IAPScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Left from an earlier query: the purchase has since ended.
        AppPrefs.setPurchased(screen, true);

        screen.findViewById(R.id.txt_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both the stored flag and BillingHelper's answer must be unpaid after the restore.
        assertFalse(AppPrefs.isPurchased(screen));
        assertFalse(BillingHelper.isInAppPurchased(screen));
    }
}
