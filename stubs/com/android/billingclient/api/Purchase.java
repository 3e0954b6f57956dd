package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for a Play Billing purchase, as the in-memory store of BillingClient makes it. */
public class Purchase {
    public static final int PURCHASE_STATE_PURCHASED = 1;

    private final String productId;
    final String productType;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;
    boolean acknowledged = false;

    /**
     * The library builds a purchase from its JSON and signature instead.
     */
    Purchase(String productId, String productType, String purchaseToken, String orderId, long purchaseTime,
             String obfuscatedAccountId, String obfuscatedProfileId) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Always purchased here; the library can also report a pending state.
     */
    public int getPurchaseState() {
        return PURCHASE_STATE_PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
