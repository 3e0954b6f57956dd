package com.android.billingclient.api;

/** Stand-in for Play Billing's in-app message listener. */
public interface InAppMessageResponseListener {
    void onInAppMessageResponse(InAppMessageResult inAppMessageResult);
}
