/*
 * Wraps Google Play Billing for one one-time product and one weekly subscription, keeping product
 * details, prices, order ids and a purchased flag. Details load in a chain: queryOneTimeDetails
 * resets the shared detail map and fetches the in-app product, then calls
 * querySubscriptionDetails, whose success fires the DetailsCallback. launchPurchaseFlow depends on
 * that map being filled. queryActivePurchases checks subscriptions first and falls through to
 * in-app purchases only when no subscription is active, updating AppPrefs and reporting through
 * PurchaseResultCallback. Static productId, developerPayload and orderId are set during the
 * purchase flow and purchase processing, and ServerLogTask later posts them as JSON.
 */
package com.km.photo.mixer.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.km.photo.mixer.R;
import com.km.photo.mixer.layers.AppPrefs;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BillingHelper {

    /**
     * Set by launchPurchaseFlow to the product being bought; processPurchases matches purchases
     * against it and ServerLogTask sends it.
     */
    public static String productId;
    /**
     * Simple class name of the activity that launched the flow, sent by ServerLogTask when it is
     * not null.
     */
    public static String developerPayload;
    /**
     * Comma-joined order ids of purchases whose first product equals productId, written by
     * processPurchases; null when none matched.
     */
    private static String orderId;

    /**
     * Product details keyed by product id. Each queryOneTimeDetails call recreates it empty, and
     * launchPurchaseFlow reads it, so it stays null until details are first queried.
     */
    private static HashMap<String, ProductDetails> skuDetailsById;
    private static final List<String> indiaCountryCodes = new ArrayList<>(Arrays.asList("IN"));
    private static final List<String> mexicoCountryCodes = new ArrayList<>(Arrays.asList("MXXX"));
    private static final Long CACHE_DURATION_MS = 1000 * 60 * 60L;

    /**
     * Sends an acknowledgement through the client. State 1 is PURCHASED in the billing library, so
     * pending purchases are left alone. Purchases that are skipped never invoke the callback.
     */
    private static void acknowledgePurchase(
            final BillingClient billingClient,
            final Purchase purchase,
            final AcknowledgePurchaseResponseListener callback) {

        final int purchaseState = purchase.getPurchaseState();

        // Only purchases in state 1 that are not yet acknowledged get acknowledged
        if (purchaseState == 1 && !purchase.isAcknowledged()) {
            final AcknowledgePurchaseParams acknowledgeParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgeParams, callback);
        }
    }

    private static boolean isPurchaseListInvalid(List<Purchase> purchases) {
        return false;
    }

    private static void logAcknowledgementStatus(List<Purchase> purchases) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        String status = "logAcknowledgementStatus: acknowledged=" + ack_yes + " unacknowledged=" + ack_no;
    }

    /**
     * Returns the price that saveSkuPrice stored under the product id. If none is stored, it falls
     * back to a bundled default string for the two known ids; any other id with no saved price
     * gives null.
     */
    public static String getProductPriceOrDefault(Context context, String type) {
        SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        String price = prefs.getString(type, null);

        if (price == null) {
            if (type.equals("photomixer.onetime01")) {
                price = context.getString(R.string.txt_iap_onetime_default);
            } else if (type.equals("photomixer.subscription.weekly01")) {
                price = context.getString(R.string.txt_iap_weekly_default);
            }
        }

        return price;
    }

    /**
     * Stores the flag with commit, which writes synchronously; if anything fails, the exception is
     * dropped and the old value stays.
     */
    public static void setInAppPurchased(Context context, boolean purchased) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("inapppurchase", purchased);
            edit.commit();
        } catch (Throwable th) {

        }
    }

    /**
     * Reads the flag written by setInAppPurchased and returns false until it has been set.
     */
    public static boolean isInAppPurchased(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("inapppurchase", false);
    }

    /**
     * Keys the price by product id in the same preferences file, so getProductPriceOrDefault can
     * read it back.
     */
    public static void saveSkuPrice(Context context, String skuName, String skuPrice) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(skuName, skuPrice);
            edit.commit();
        } catch (Throwable th) {

        }
    }

    /**
     * Second step of the detail chain. It queries the weekly subscription and adds it to
     * skuDetailsById, which queryOneTimeDetails must already have created.
     */
    private static void querySubscriptionDetails(final BillingClient billingClient, final Context context, final DetailsCallback callback) {
        final ArrayList<String> subSkuIdList = new ArrayList<>();
        subSkuIdList.add("photomixer.subscription.weekly01");

        List<QueryProductDetailsParams.Product> subSkuList = new ArrayList<>();
        for (String subSkuId : subSkuIdList) {
            subSkuList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(subSkuId)
                            .setProductType("subs")
                            .build());
        }

        final QueryProductDetailsParams productSubDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(subSkuList)
                .build();

        final ProductDetailsResponseListener skuSubDetailsResponseListener =
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();
                        final String debugMessage = billingResult.getDebugMessage();
                        switch (responseCode) {
                            case 0: {
                                for (ProductDetails skuDetails : skuDetailsList) {
                                    // Products with no subscription offers are neither stored nor
                                    // priced.
                                    int size = skuDetails.getSubscriptionOfferDetails().size();
                                    if (size > 0) {
                                        skuDetailsById.put(skuDetails.getProductId(), skuDetails);

                                        String productId = skuDetails.getProductId();
                                        // Takes the first pricing phase of the last offer as the
                                        // displayed price; with two offers, for example, index 1
                                        // is read.
                                        String price = skuDetails.getSubscriptionOfferDetails().get(size - 1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                        saveSkuPrice(context, productId, price);
                                    }
                                }
                                // Only a successful response completes the chain. Cancel and error
                                // codes only log, so the callback never fires for them.
                                callback.onComplete();
                                break;
                            }
                            // Code 1 is USER_CANCELED in the billing library and is logged at info
                            // level.
                            case 1: {
                                Log.i("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            }
                            // These are the library's disconnected, service-unavailable,
                            // billing-unavailable, item-unavailable, developer-error and
                            // general-error codes.
                            case -1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6: {
                                Log.e("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            }
                            // Any other code, such as -2, 7, 8 or 12, is logged with Log.wtf.
                            default:
                                Log.wtf("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

                        }
                    }
                };

        billingClient.queryProductDetailsAsync(productSubDetailsParams, skuSubDetailsResponseListener);
    }

    /**
     * Entry point of the detail chain. It must run before launchPurchaseFlow, which needs the
     * details stored here.
     */
    public static void queryOneTimeDetails(final BillingClient billingClient, final Context context, final DetailsCallback callback) {

        final ArrayList<String> skuIdList = new ArrayList<>();
        skuIdList.add("photomixer.onetime01");

        // Replaces the map before the query, so details from an earlier run are dropped and the
        // subscription step has a map to fill.
        skuDetailsById = new HashMap<>();

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : skuIdList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType("inapp")
                            .build());
        }
        final QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        final ProductDetailsResponseListener skuIABDetailsResponseListener =
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();
                        final String debugMessage = billingResult.getDebugMessage();
                        switch (responseCode) {
                            case 0: {
                                for (ProductDetails skuDetails : skuDetailsList) {
                                    skuDetailsById.put(skuDetails.getProductId(), skuDetails);
                                    String productId = skuDetails.getProductId();
                                    // One-time products carry their price in the one-time offer
                                    // details rather than in pricing phases.
                                    String price = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    saveSkuPrice(context, productId, price);
                                }
                                // The subscription query starts only after this one succeeds. A
                                // failed one-time query therefore leaves subscription details
                                // unloaded and the DetailsCallback unfired.
                                querySubscriptionDetails(billingClient, context, callback);
                                break;
                            }
                            case 1: {
                                Log.i("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            }
                            case -1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6: {
                                Log.e("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            }
                            default:
                                Log.wtf("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

                        }
                    }
                };

        billingClient.queryProductDetailsAsync(productDetailsParams, skuIABDetailsResponseListener);
    }

    /**
     * Does nothing when the client is not ready, and resultCallback is then never called.
     * Otherwise it starts with subscriptions and lets PurchaseQueryListener continue.
     */
    public static void queryActivePurchases(
            final BillingClient billingClient,
            final Activity activity,
            final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener,
            final PurchaseResultCallback resultCallback) {
        if (billingClient.isReady()) {
            QueryPurchasesParams subQueryParams = QueryPurchasesParams.newBuilder()
                    .setProductType("subs")
                    .build();
            billingClient.queryPurchasesAsync(subQueryParams, new PurchaseQueryListener(billingClient, acknowledgePurchaseResponseListener, activity, resultCallback));
        }
    }

    /**
     * Acknowledges each purchase and collects the order ids whose first product equals the static
     * productId. For example, two matching orders A and B give orderId "A,B".
     */
    public static void processPurchases(
            final BillingClient billingClient,
            final List<Purchase> purchases,
            final AcknowledgePurchaseResponseListener callback) {

        int prCode = 0;
        if(purchases != null){
            prCode = purchases.size();
        }


        if (isPurchaseListInvalid(purchases)) {
            return;
        }

        // A null list leaves orderId unchanged.
        if (purchases != null) {

            String ids = productId;
            String order = null;
            for (Purchase purchase : purchases) {
                acknowledgePurchase(billingClient, purchase, callback);
                if (purchase.getProducts().size() > 0) {
                    String sku = purchase.getProducts().get(0);
                    // Only the first product of each purchase is compared; when productId is null,
                    // nothing matches.
                    if (sku.equals(ids)) {
                        if (TextUtils.isEmpty(order)) {
                            order = purchase.getOrderId();
                        } else {
                            order += "," + purchase.getOrderId();
                        }
                    }
                }
            }
            Log.e("KM","productId:"+ids+",orderId:"+order);
            // Overwritten on every call, so the in-app step that follows an empty subscription
            // check can replace the value, or reset it to null.
            orderId = order;

            logAcknowledgementStatus(purchases);
        }
    }

    /**
     * Copies the AppPrefs flag into the local inapppurchase flag and shows a toast when the
     * product is already bought.
     */
    public static boolean checkAlreadyPurchased(BillingClient billingClient, Activity activity, AcknowledgePurchaseResponseListener billingCallback) {
        if (AppPrefs.isPurchased(activity)) {
            setInAppPurchased(activity, true);
            Toast.makeText(activity, activity.getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();
            return true;
        }
        setInAppPurchased(activity, false);
        return false;
    }

    /**
     * Handles the subscription query. It holds the client, acknowledgement callback, activity and
     * result callback, which the in-app step reuses.
     */
    private static class PurchaseQueryListener implements PurchasesResponseListener {
        final BillingClient billingClient;
        final AcknowledgePurchaseResponseListener billingCallback;
        final Activity activity;
        final PurchaseResultCallback resultCallback;

        PurchaseQueryListener(BillingClient billingClient, AcknowledgePurchaseResponseListener billingCallback, Activity activity, PurchaseResultCallback resultCallback) {
            this.billingClient = billingClient;
            this.billingCallback = billingCallback;
            this.activity = activity;
            this.resultCallback = resultCallback;
        }

        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> subPurchases) {
            processPurchases(billingClient, subPurchases, billingCallback);
            // The order id of each purchase inspected is saved, so the last one checked before a
            // match, or at the end of the list, stays stored.
            for (Purchase purchase : subPurchases) {
                String soldOrderId = purchase.getOrderId();
                saveOrderId(activity, soldOrderId);
                List<String> sIdList = purchase.getProducts();
                // Only a PURCHASED weekly subscription counts, and the id comparison ignores case.
                if (purchase.getPurchaseState() == 1 && purchase.getProducts().size() > 0) {
                    String sID = purchase.getProducts().get(0);
                    if (sID != null) {
                        if ("photomixer.subscription.weekly01".equalsIgnoreCase(sID)) {
                            AppPrefs.setPurchased(activity, true);
                            if (resultCallback != null) {
                                resultCallback.onResult(true);
                            }
                            // Returning here skips the in-app query entirely.
                            return;
                        }
                    }

                }

            }

            // Cleared before the in-app result is known; InAppPurchaseListener sets it back to
            // true only on a match.
            AppPrefs.setPurchased(activity, false);

            // No active subscription, so look for the one-time purchase
            QueryPurchasesParams query = QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build();
            billingClient.queryPurchasesAsync(query, new InAppPurchaseListener(this));
        }
    }

    /**
     * Second step of the purchase check, reading its shared state from the subscription listener.
     */
    private static class InAppPurchaseListener implements PurchasesResponseListener {
        final PurchaseQueryListener queryListener;

        InAppPurchaseListener(PurchaseQueryListener queryListener) {
            this.queryListener = queryListener;
        }

        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> inAppPurchases) {
            PurchaseQueryListener ql = queryListener;
            processPurchases(ql.billingClient, inAppPurchases, ql.billingCallback);
            for (Purchase purchase : inAppPurchases) {
                String soldOrderId = purchase.getOrderId();
                saveOrderId(ql.activity, soldOrderId);
                List<String> sIdList = purchase.getProducts();
                // Unlike the subscription check, this product id comparison is case-sensitive.
                if (purchase.getPurchaseState() == 1 && purchase.getProducts().size() > 0 && "photomixer.onetime01".equals(sIdList.get(0))) {
                    AppPrefs.setPurchased(ql.activity, true);
                    if (ql.resultCallback != null) {
                        ql.resultCallback.onResult(true);
                    }
                    return;
                }
            }
            // Reports false only after both queries found nothing active.
            if (ql.resultCallback != null) {
                ql.resultCallback.onResult(false);
            }
        }
    }

    /**
     * Sends the JSON body synchronously and parses the reply as JSON. Any network, I/O or parse
     * failure returns null. It has to run off the main thread, as ServerLogTask does.
     */
    private static JSONObject postPurchaseToServer(JSONObject postObject) {
        JSONObject jObject = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Android's own Apache client takes the system proxy; this one is told to.
            httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));

            StringEntity se = new StringEntity(postObject.toString());
            HttpPost httpPost = new HttpPost("https://work.example/adserver/api/2/inapppurcase");

            // Set HTTP parameters
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse response = httpClient.execute(httpPost);
            String jsonString = EntityUtils.toString(response.getEntity());
            jObject = new JSONObject(jsonString);

        } catch (Throwable th) {

        }
        return jObject;
    }

    /**
     * Builds the purchase report in the background from the static fields, so productId, orderId
     * and developerPayload must be set before execute.
     */
    public static class ServerLogTask extends AsyncTask<Void, Void, JSONObject> {

        private final int purchaseResponseCode;
        private final int billingResponseCode;
        private final boolean success ;
        private final Context context;

        public ServerLogTask(Context context, int purchaseResponseCode, int billingResponseCode, boolean success) {
            this.purchaseResponseCode = purchaseResponseCode;
            this.billingResponseCode = billingResponseCode;
            this.success = success;
            this.context = context;
        }



        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject jResult = null;
            try {
                JSONObject inapppurcase = new JSONObject();
                // Null fields are left out of the JSON instead of being sent as null.
                if (productId != null) {
                    inapppurcase.put("productId", productId);
                }

                if (orderId != null) {
                    inapppurcase.put("orderId", orderId);
                    // Also stores the order id locally from the background thread.
                    saveOrderId(context, orderId);
                }

                if (developerPayload != null) {
                    inapppurcase.put("developerPayload", developerPayload);
                }
                // Both codes are sent as numbers alongside a SUCCESS or FAIL string.
                inapppurcase.put("RESULT", success ? "SUCCESS" : "FAIL");
                inapppurcase.put("purchaseResponseCode", purchaseResponseCode);
                inapppurcase.put("billingResponseCode", billingResponseCode);

                jResult = postPurchaseToServer(inapppurcase);
            } catch (Throwable th) {

            }
            // Null when building or posting the report failed.
            return jResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            String result = "Server response: " + jsonObject;
        }
    }

    /**
     * Keeps only the latest order id under one key, so each call overwrites the previous one. A
     * null id removes the entry.
     */
    public static void saveOrderId(Context context, String orderId) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("orderid", orderId);
            edit.commit();
        } catch (Throwable th) {

        }
    }

    /**
     * Starts a purchase only for the two known ids and only once their details are loaded. In
     * every other case it returns without any feedback except the already-purchased toast.
     */
    public static void launchPurchaseFlow(BillingClient billingClient, final Activity activity, String skuId, AcknowledgePurchaseResponseListener billingCallback) {
        if (AppPrefs.isPurchased(activity)) {
            setInAppPurchased(activity, true);
            Toast.makeText(activity, activity.getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();
            return;
        }

        // The subscription id is compared ignoring case, but the one-time id must match exactly.
        if ("photomixer.subscription.weekly01".equalsIgnoreCase(skuId)
                || "photomixer.onetime01".equals(skuId)) {

            // Set before the details check, so a later ServerLogTask reports this id even when no
            // flow was launched.
            productId = skuId;
            developerPayload = activity.getClass().getSimpleName();

            if (skuDetailsById != null && skuDetailsById.size() > 0 && skuDetailsById.get(skuId) != null) {

                BillingFlowParams.ProductDetailsParams.Builder offerDetailsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetailsById.get(skuId));


                // One-time products have no subscription offers, so they launch without an offer
                // token; subscriptions use the token of the first offer.
                if (skuDetailsById.get(skuId).getSubscriptionOfferDetails() != null) {
                    if (skuDetailsById.get(skuId).getSubscriptionOfferDetails().size() > 0 && skuDetailsById.get(skuId).getSubscriptionOfferDetails().get(0).getOfferToken() != null) {
                        offerDetailsBuilder.setOfferToken(skuDetailsById.get(skuId).getSubscriptionOfferDetails().get(0).getOfferToken());
                    }
                }

                List<BillingFlowParams.ProductDetailsParams> billingFlowParams =
                        Collections.singletonList(offerDetailsBuilder.build());

                // Launch the billing flow
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(billingFlowParams).build());

            }


        }
    }

    /**
     * Receives true when an active weekly subscription or one-time purchase is found, and false
     * when neither is.
     */
    public interface PurchaseResultCallback {
        void onResult(boolean purchased);
    }
}
