package com.km.photo.mixer.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;
import com.km.photo.mixer.R;
import com.km.photo.mixer.layers.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BillingHelper {

    public static String productId;
    public static String developerPayload;
    private static String orderId;

    private static HashMap<String, k> skuDetailsById;
    private static final List<String> indiaCountryCodes = new ArrayList<>(Arrays.asList("IN"));
    private static final List<String> mexicoCountryCodes = new ArrayList<>(Arrays.asList("MXXX"));
    private static final Long CACHE_DURATION_MS = 1000 * 60 * 60L;

    private static void acknowledgePurchase(
            final c_2 billingClient,
            final Purchase purchase,
            final com.android.billingclient.api.b_2 callback) {

        final int purchaseState = purchase.d();

        // Only purchases in state 1 that are not yet acknowledged get acknowledged
        if (purchaseState == 1 && !purchase.g()) {
            final com.android.billingclient.api.a acknowledgeParams =
                    com.android.billingclient.api.a.b()
                            .b(purchase.e())
                            .a();
            billingClient.a(acknowledgeParams, callback);
        }
    }

    private static boolean isPurchaseListInvalid(List<Purchase> purchases) {
        return false;
    }

    private static void logAcknowledgementStatus(List<Purchase> purchases) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchases) {
            if (purchase.g()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        String status = "logAcknowledgementStatus: acknowledged=" + ack_yes + " unacknowledged=" + ack_no;
    }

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

    public static void setInAppPurchased(Context context, boolean purchased) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("inapppurchase", purchased);
            edit.commit();
        } catch (Throwable th) {

        }
    }

    public static boolean isInAppPurchased(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("inapppurchase", false);
    }

    public static void saveSkuPrice(Context context, String skuName, String skuPrice) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(skuName, skuPrice);
            edit.commit();
        } catch (Throwable th) {

        }
    }

    private static void querySubscriptionDetails(final c_2 billingClient, final Context context, final DetailsCallback callback) {
        final ArrayList<String> subSkuIdList = new ArrayList<>();
        subSkuIdList.add("photomixer.subscription.weekly01");

        List<o.b_2> subSkuList = new ArrayList<>();
        for (String subSkuId : subSkuIdList) {
            subSkuList.add(
                    o.b_2.a()
                            .b(subSkuId)
                            .c("subs")
                            .a());
        }

        final o productSubDetailsParams = o.a()
                .b(subSkuList)
                .a();

        final l skuSubDetailsResponseListener =
                new l() {
                    @Override
                    public void a(g_2 billingResult, List<k> skuDetailsList) {
                        int responseCode = billingResult.b();
                        final String debugMessage = billingResult.a();
                        switch (responseCode) {
                            case 0: {
                                for (k skuDetails : skuDetailsList) {
                                    int size = skuDetails.d().size();
                                    if (size > 0) {
                                        skuDetailsById.put(skuDetails.b(), skuDetails);

                                        String productId = skuDetails.b();
                                        String price = skuDetails.d().get(size - 1).b().a().get(0).a();
                                        saveSkuPrice(context, productId, price);
                                    }
                                }
                                callback.onComplete();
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

        billingClient.e(productSubDetailsParams, skuSubDetailsResponseListener);
    }

    public static void queryOneTimeDetails(final c_2 billingClient, final Context context, final DetailsCallback callback) {

        final ArrayList<String> skuIdList = new ArrayList<>();
        skuIdList.add("photomixer.onetime01");

        skuDetailsById = new HashMap<>();

        List<o.b_2> productList = new ArrayList<>();
        for (String productId : skuIdList) {
            productList.add(
                    o.b_2.a()
                            .b(productId)
                            .c("inapp")
                            .a());
        }
        final o productDetailsParams = o.a()
                .b(productList)
                .a();

        final l skuIABDetailsResponseListener =
                new l() {
                    @Override
                    public void a(g_2 billingResult, List<k> skuDetailsList) {
                        int responseCode = billingResult.b();
                        final String debugMessage = billingResult.a();
                        switch (responseCode) {
                            case 0: {
                                for (k skuDetails : skuDetailsList) {
                                    skuDetailsById.put(skuDetails.b(), skuDetails);
                                    String productId = skuDetails.b();
                                    String price = skuDetails.a().a();
                                    saveSkuPrice(context, productId, price);
                                }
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

        billingClient.e(productDetailsParams, skuIABDetailsResponseListener);
    }

    public static void queryActivePurchases(
            final c_2 billingClient,
            final Activity activity,
            final com.android.billingclient.api.b_2 acknowledgePurchaseResponseListener,
            final PurchaseResultCallback resultCallback) {
        if (billingClient.b()) {
            p subQueryParams = p.a()
                    .b("subs")
                    .a();
            billingClient.f(subQueryParams, new PurchaseQueryListener(billingClient, acknowledgePurchaseResponseListener, activity, resultCallback));
        }
    }

    public static void processPurchases(
            final c_2 billingClient,
            final List<Purchase> purchases,
            final com.android.billingclient.api.b_2 callback) {

        int prCode = 0;
        if(purchases != null){
            prCode = purchases.size();
        }


        if (isPurchaseListInvalid(purchases)) {
            return;
        }

        if (purchases != null) {

            String ids = productId;
            String order = null;
            for (Purchase purchase : purchases) {
                acknowledgePurchase(billingClient, purchase, callback);
                if (purchase.c().size() > 0) {
                    String sku = purchase.c().get(0);
                    if (sku.equals(ids)) {
                        if (TextUtils.isEmpty(order)) {
                            order = purchase.a();
                        } else {
                            order += "," + purchase.a();
                        }
                    }
                }
            }
            Log.e("KM","productId:"+ids+",orderId:"+order);
            orderId = order;

            logAcknowledgementStatus(purchases);
        }
    }

    public static boolean checkAlreadyPurchased(c_2 billingClient, Activity activity, com.android.billingclient.api.b_2 billingCallback) {
        if (AppPrefs.isPurchased(activity)) {
            setInAppPurchased(activity, true);
            Toast.makeText(activity, activity.getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();
            return true;
        }
        setInAppPurchased(activity, false);
        return false;
    }

    private static class PurchaseQueryListener implements m {
        final c_2 billingClient;
        final com.android.billingclient.api.b_2 billingCallback;
        final Activity activity;
        final PurchaseResultCallback resultCallback;

        PurchaseQueryListener(c_2 billingClient, com.android.billingclient.api.b_2 billingCallback, Activity activity, PurchaseResultCallback resultCallback) {
            this.billingClient = billingClient;
            this.billingCallback = billingCallback;
            this.activity = activity;
            this.resultCallback = resultCallback;
        }

        @Override
        public void a(g_2 billingResult, List<Purchase> subPurchases) {
            processPurchases(billingClient, subPurchases, billingCallback);
            for (Purchase purchase : subPurchases) {
                String soldOrderId = purchase.a();
                saveOrderId(activity, soldOrderId);
                List<String> sIdList = purchase.c();
                if (purchase.d() == 1 && purchase.c().size() > 0) {
                    String sID = purchase.c().get(0);
                    if (sID != null) {
                        if ("photomixer.subscription.weekly01".equalsIgnoreCase(sID)) {
                            AppPrefs.setPurchased(activity, true);
                            if (resultCallback != null) {
                                resultCallback.onResult(true);
                            }
                            return;
                        }
                    }

                }

            }

            AppPrefs.setPurchased(activity, false);

            // No active subscription, so look for the one-time purchase
            p query = p.a()
                    .b("inapp")
                    .a();
            billingClient.f(query, new InAppPurchaseListener(this));
        }
    }

    private static class InAppPurchaseListener implements m {
        final PurchaseQueryListener queryListener;

        InAppPurchaseListener(PurchaseQueryListener queryListener) {
            this.queryListener = queryListener;
        }

        @Override
        public void a(com.android.billingclient.api.g_2 billingResult, List<com.android.billingclient.api.Purchase> inAppPurchases) {
            PurchaseQueryListener ql = queryListener;
            processPurchases(ql.billingClient, inAppPurchases, ql.billingCallback);
            for (com.android.billingclient.api.Purchase purchase : inAppPurchases) {
                String soldOrderId = purchase.a();
                saveOrderId(ql.activity, soldOrderId);
                List<String> sIdList = purchase.c();
                if (purchase.d() == 1 && purchase.c().size() > 0 && "photomixer.onetime01".equals(sIdList.get(0))) {
                    AppPrefs.setPurchased(ql.activity, true);
                    if (ql.resultCallback != null) {
                        ql.resultCallback.onResult(true);
                    }
                    return;
                }
            }
            if (ql.resultCallback != null) {
                ql.resultCallback.onResult(false);
            }
        }
    }

    private static JSONObject postPurchaseToServer(JSONObject postObject) {
        JSONObject jObject = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();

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
                if (productId != null) {
                    inapppurcase.put("productId", productId);
                }

                if (orderId != null) {
                    inapppurcase.put("orderId", orderId);
                    saveOrderId(context, orderId);
                }

                if (developerPayload != null) {
                    inapppurcase.put("developerPayload", developerPayload);
                }
                inapppurcase.put("RESULT", success ? "SUCCESS" : "FAIL");
                inapppurcase.put("purchaseResponseCode", purchaseResponseCode);
                inapppurcase.put("billingResponseCode", billingResponseCode);

                jResult = postPurchaseToServer(inapppurcase);
            } catch (Throwable th) {

            }
            return jResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            String result = "Server response: " + jsonObject;
        }
    }

    public static void saveOrderId(Context context, String orderId) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("orderid", orderId);
            edit.commit();
        } catch (Throwable th) {

        }
    }

    public static void launchPurchaseFlow(c_2 billingClient, final Activity activity, String skuId, com.android.billingclient.api.b_2 billingCallback) {
        if (AppPrefs.isPurchased(activity)) {
            setInAppPurchased(activity, true);
            Toast.makeText(activity, activity.getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();
            return;
        }

        if ("photomixer.subscription.weekly01".equalsIgnoreCase(skuId)
                || "photomixer.onetime01".equals(skuId)) {

            productId = skuId;

            if (skuDetailsById != null && skuDetailsById.size() > 0 && skuDetailsById.get(skuId) != null) {

                f_2.b_2.a offerDetailsBuilder =
                        f_2.b_2.a()
                                .c(skuDetailsById.get(skuId));


                if (skuDetailsById.get(skuId).d() != null) {
                    if (skuDetailsById.get(skuId).d().size() > 0 && skuDetailsById.get(skuId).d().get(0).a() != null) {
                        offerDetailsBuilder.b(skuDetailsById.get(skuId).d().get(0).a());
                    }
                }

                com.google.firebase.crashlytics.h.a.a.a.a.b.g_2 billingFlowParams =
                        com.google.firebase.crashlytics.h.a.a.a.a.b.g_2.l(offerDetailsBuilder.a());

                // Launch the billing flow
                billingClient.c(activity, f_2.a().b(billingFlowParams).a());

            }


        }
    }

    public interface PurchaseResultCallback {
        void onResult(boolean purchased);
    }
}
