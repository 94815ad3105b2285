package com.android.billingclient.api;

/**
 * Lets a test hand a screen the answer the store gives, as the billing client does.
 */
public class StoreAnswer {

    public static BillingResult of(int responseCode) {
        return new BillingResult(responseCode);
    }
}
