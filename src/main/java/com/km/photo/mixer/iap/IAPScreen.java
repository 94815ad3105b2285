/*
 * Paywall activity offering a weekly subscription and a one-time purchase through the Play Billing
 * client. onCreate fills the price labels and then connects; once setup finishes, product details
 * are queried and the labels are refreshed on the UI thread. A purchase started by
 * onStartFreeTrial reports to onPurchasesUpdated, which records the response code and
 * purchaseFound and hands purchases to BillingHelper. Acknowledgement results come back to
 * onAcknowledgePurchaseResponse, which logs to the server and, on success, marks the app premium.
 * onClickContinue instead returns the chosen product id to the calling activity.
 */
package com.km.photo.mixer.iap;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.photo.mixer.R;

import java.util.List;

public class IAPScreen extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private static final String TAG = IAPScreen.class.getSimpleName();
    private TextView restoreText;
    private TextView subscriptionInfoText;
    private RadioButton freeTrialButton;

    /**
     * Holds the last response code seen in onPurchasesUpdated; it is sent to the server log
     * alongside the acknowledgement's own code.
     */
    private int responseCode;
    private BillingClient billingClient;
    /**
     * Set once an OK update carries a non-empty purchase list and never cleared; it lets
     * onAcknowledgePurchaseResponse take the success path even for a non-OK acknowledgement.
     */
    private boolean purchaseFound;
    private RadioButton lifetimeButton;
    private View lifetimeRow;
    private View freeTrialRow;

    /**
     * Runs after billing setup; the refresh goes through runOnUiThread so labels are touched on
     * the main thread, whatever thread runs the callback.
     */
    private void queryProductDetails() {
        BillingHelper.queryOneTimeDetails(billingClient, this, new DetailsCallback() {
            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePriceLabels();
                    }
                });
            }
        });
    }


    /**
     * The weekly price feeds both the weekly label and the info text, and the one-time price feeds
     * the lifetime label. This method also assigns subscriptionInfoText, which
     * onRadioButtonClicked writes to, so it must run before any option is picked.
     */
    private void updatePriceLabels() {
        TextView tv =  findViewById(R.id.tv_price_weekly);
        tv.setText(String.format(getString(R.string.then_price_weekly), BillingHelper.getProductPriceOrDefault(this, "photomixer.subscription.weekly01")));

        subscriptionInfoText = findViewById(R.id.tv_subscription_info);
        subscriptionInfoText.setText(String.format(getString(R.string.week_subscription_info), BillingHelper.getProductPriceOrDefault(this, "photomixer.subscription.weekly01")));

        TextView lifeTimeText = findViewById(R.id.txt_lifetime);
        lifeTimeText.setText(String.format(getString(R.string._19_99_one_time_purchase), BillingHelper.getProductPriceOrDefault(this, "photomixer.onetime01")));
    }

    /**
     * Setup completion queries details without checking the result code; a disconnect does nothing
     * and no reconnect is tried, so the prices keep what updatePriceLabels first showed.
     */
    public void initBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                queryProductDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Returning here keeps a null result from reaching getResponseCode.
        if (billingResult==null){
            Log.wtf(TAG,"onPurchasesUpdated: null BillingResult");
            return;
        }

        // Kept in the field for the later acknowledgement log; codes not listed in the switch are
        // stored but otherwise ignored.
        responseCode=billingResult.getResponseCode();

        switch (responseCode){
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i(TAG,"onPurchasesUpdated: The feature is not supported");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG,"onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i(TAG,"onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG,"onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    if (purchases.size() > 0)
                        purchaseFound = true;
                }
                // Called for OK even when purchases is null or empty; purchaseFound above flips
                // only for a non-empty list.
                BillingHelper.processPurchases(billingClient,purchases,this);
                break;

            case  BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG,"onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Any developerPayload other than this screen's simple name ends the call without logging
        // or granting anything; it is unset when a restore acknowledges a purchase.
        if (!IAPScreen.class.getSimpleName().equals(BillingHelper.developerPayload)) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        // Failure needs both a non-OK code and no purchase seen. For example, an ERROR
        // acknowledgement after an OK update with one purchase still grants premium.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && !purchaseFound) {
            new BillingHelper.ServerLogTask(this, this.responseCode, responseCode, false).execute();
        } else {
            new BillingHelper.ServerLogTask(this, this.responseCode, responseCode, true).execute();
            BillingHelper.setInAppPurchased(this,true);
            com.dexati.adclient.AdClient.setPremium(true);
            
            // Starts a fresh instance of this same screen and finishes the current one.
            startActivity( new Intent(this, IAPScreen.class));
            finish();
        }
    }

    /**
     * Buys nothing. It returns the chosen product id to the caller under the "purcaseType" extra
     * with RESULT_OK: the weekly id if the free-trial button is checked, otherwise the one-time
     * id.
     */
    public void onClickContinue(View view) {
        Intent intent;
        if(freeTrialButton.isChecked()){
            intent =  new Intent();
            intent.putExtra("purcaseType", "photomixer.subscription.weekly01");
        }else{
            intent =  new Intent();
            intent.putExtra("purcaseType", "photomixer.onetime01");
        }
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap);

        freeTrialButton = findViewById(R.id.radio_button_free_trial);
        lifetimeButton = findViewById(R.id.radio_lifetime);
        freeTrialRow = findViewById(R.id.rl_free_trial);
        lifetimeRow = findViewById(R.id.rl_lifetime);

        // Lifetime starts checked; the call below changes the highlight only if the free-trial
        // button reads as checked at that point.
        lifetimeButton.setChecked(true);

        // Row taps check their button before calling onRadioButtonClicked, whose branches act only
        // on a checked button.
        freeTrialRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                freeTrialButton.setChecked(true);
                onRadioButtonClicked(freeTrialButton);
            }
        });

        lifetimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lifetimeButton.setChecked(true);
                onRadioButtonClicked(lifetimeButton);
            }
        });
        onRadioButtonClicked(freeTrialButton);

        findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        restoreText = findViewById(R.id.txt_restore);
        Spanned sp;
        String text=getString(R.string.txt_click_here_to_restore_purchases);
        // Html.fromHtml with a mode flag needs API 24; older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            sp=Html.fromHtml(text,Html.FROM_HTML_MODE_LEGACY);
        } else {
            sp=Html.fromHtml(text);
        }
        restoreText.setText(sp);
        restoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPurchaseRestore(view);
            }
        });
        // Labels are filled once now, before any details exist, and again by queryProductDetails
        // after the connection is set up.
        updatePriceLabels();
        initBillingClient();
    }

    /**
     * Opens the privacy page with ACTION_VIEW in whatever app handles the link; onTerms and
     * onUnsubscribe below do the same for their pages.
     */
    public void onPrivacy(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.acmeapps.example/privacycloudbasic.html"));
        startActivity(intent);
    }

    /**
     * Wired to the restore text's click listener in onCreate.
     */
    public void onPurchaseRestore(View view) {
        // The store is asked for the purchases it holds first; checkAlreadyPurchased then
        // grants what it found.
        BillingHelper.queryActivePurchases(billingClient, this, this, purchased -> runOnUiThread(
                () -> BillingHelper.checkAlreadyPurchased(billingClient, IAPScreen.this, IAPScreen.this)));
    }

    /**
     * Toggles the two radio buttons by hand, moves the rounded background and selected state to
     * the picked row, and refills the info text using the selected product's price.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton)view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_button_free_trial:
                if (checked) {
                    lifetimeButton.setChecked(false);
                    freeTrialButton.setChecked(true);
                    lifetimeRow.setBackgroundColor(getResources().getColor(R.color.transparent));
                    freeTrialRow.setBackgroundResource(R.drawable.bg_round_corner_iap);
                    lifetimeRow.setSelected(false);
                    freeTrialRow.setSelected(true);
                    subscriptionInfoText.setText(String.format(getString(R.string.week_subscription_info), BillingHelper.getProductPriceOrDefault(this, "photomixer.subscription.weekly01")));

                }
                break;
            case R.id.radio_lifetime:
                if (checked) {
                    lifetimeButton.setChecked(true);
                    freeTrialButton.setChecked(false);
                    lifetimeRow.setBackgroundResource(R.drawable.bg_round_corner_iap);
                    freeTrialRow.setBackgroundColor(getResources().getColor(R.color.transparent));
                    lifetimeRow.setSelected(true);
                    freeTrialRow.setSelected(false);
                    subscriptionInfoText.setText(String.format(getString(R.string.week_subscription_info), BillingHelper.getProductPriceOrDefault(this, "photomixer.onetime01")));
                }
                break;
        }
    }

    /**
     * Launches the weekly purchase flow; the outcome arrives in onPurchasesUpdated through the
     * listener set in initBillingClient.
     */
    public void onStartFreeTrial(View view) {
        BillingHelper.launchPurchaseFlow(billingClient, this, "photomixer.subscription.weekly01", this);
    }

    public void onTerms(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.acmeapps.example/iosterms.html"));
        startActivity(intent);
    }

    public void onUnsubscribe(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid"));
        startActivity(intent);
    }
}
