package com.android.billingclient.api;

/** Stand-in for Play Billing's in-app message result. */
public class InAppMessageResult {
    /**
     * Play Billing declares this inside InAppMessageResponseCode, alongside
     * SUBSCRIPTION_STATUS_UPDATED.
     */
    public static final int NO_ACTION_NEEDED = 0;

    private final int responseCode;
    private final String purchaseToken;

    public InAppMessageResult(int responseCode, String purchaseToken) {
        this.responseCode = responseCode;
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
