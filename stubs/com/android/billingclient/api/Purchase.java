/* Stand-in for the Play billing client's Purchase; the stand-in client never reports one. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private String orderId;
    private List<String> products;
    private int purchaseState;
    private String purchaseToken;
    private boolean acknowledged;

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
