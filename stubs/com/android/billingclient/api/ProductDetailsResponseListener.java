package com.android.billingclient.api;

/** Stand-in for Play Billing's product-details listener. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
