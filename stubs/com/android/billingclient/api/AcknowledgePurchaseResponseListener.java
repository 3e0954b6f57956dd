package com.android.billingclient.api;

/** Stand-in for Play Billing's acknowledge-purchase listener. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
