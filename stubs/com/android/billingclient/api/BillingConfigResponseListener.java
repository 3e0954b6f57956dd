package com.android.billingclient.api;

/** Stand-in for Play Billing's billing-config listener. */
public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
