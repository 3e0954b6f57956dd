package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Play Billing's client: the Play Store is not here, so an in-memory store answers. Its products are those a test registers; a purchase is unpaid unless a
 * test approved payments, and then becomes an owned purchase with a generated token. Listeners
 * answer on the main looper, as the real ones do.
 */
public class BillingClient {
    /** Play Billing's response codes used here. */
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int DEVELOPER_ERROR = 5;
    static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<>();
    private static boolean paymentsApproved = false;

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Calls work at once with no startConnection first; the library answers SERVICE_DISCONNECTED
     * until connected.
     */
    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: acts as the Play Console and registers a product in the store. */
    public static synchronized void registerProduct(ProductDetails product) {
        products.put(product.getProductId(), product);
    }

    /** For tests only: acts as the buyer, who pays (or not) for the purchases that follow. */
    public static synchronized void approvePayments(boolean approved) {
        paymentsApproved = approved;
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result;
        synchronized (BillingClient.class) {
            Purchase purchase = ownedPurchases.get(params.purchaseToken);
            if (purchase == null) {
                result = new BillingResult(ITEM_NOT_OWNED, "Item not owned: " + params.purchaseToken);
            } else {
                purchase.acknowledged = true;
                result = new BillingResult(OK, "");
            }
        }
        answer(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result;
        synchronized (BillingClient.class) {
            result = (ownedPurchases.remove(params.purchaseToken) != null)
                    ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Item not owned: " + params.purchaseToken);
        }
        answer(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    /** The store's country is the device's. */
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        // Uses the device locale's country, not the Play account's country as the library does.
        BillingConfig config = new BillingConfig(Locale.getDefault().getCountry());
        answer(() -> listener.onBillingConfigResponse(new BillingResult(OK, ""), config));
    }

    /** The stand-in store supports every feature. */
    public BillingResult isFeatureSupported(String feature) {
        // Ignores feature; the library reports FEATURE_NOT_SUPPORTED for features the device's
        // Play Store lacks.
        return new BillingResult(OK, "");
    }

    /** The outcome reaches the purchases-updated listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first product is bought, no purchase screen is shown, and the purchase is never
        // pending; a one-time product still owned can be bought again, where the library answers
        // ITEM_ALREADY_OWNED.
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails product = item.productDetails;
        BillingResult result;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if ("subs".equals(product.getProductType()) && !product.getOfferTokens().contains(item.offerToken)) {
                result = new BillingResult(DEVELOPER_ERROR, "Invalid offer token");
            } else if (!paymentsApproved) {
                result = new BillingResult(USER_CANCELED, "The payment was not made");
            } else {
                Purchase purchase = new Purchase(product.getProductId(), product.getProductType(), UUID.randomUUID().toString(),
                        "GPA." + UUID.randomUUID().toString().substring(0, 18), System.currentTimeMillis(),
                        params.obfuscatedAccountId, params.obfuscatedProfileId);
                ownedPurchases.put(purchase.getPurchaseToken(), purchase);
                purchases = Collections.singletonList(purchase);
                result = new BillingResult(OK, "");
            }
        }
        final List<Purchase> updated = purchases;
        answer(() -> purchasesUpdatedListener.onPurchasesUpdated(result, updated));
        return new BillingResult(OK, "");
    }

    /** Registered products of the asked type; others unfetched. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> fetched = new ArrayList<>();
        List<QueryProductDetailsParams.Product> unfetched = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product asked : params.productList) {
                ProductDetails product = products.get(asked.productId);
                if (product != null && product.getProductType().equals(asked.productType)) {
                    fetched.add(product);
                } else {
                    unfetched.add(asked);
                }
            }
        }
        answer(() -> listener.onProductDetailsResponse(new BillingResult(OK, ""), new QueryProductDetailsResult(fetched, unfetched)));
    }

    /** The owned purchases of the asked type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases.values()) {
                if (purchase.productType.equals(params.productType)) {
                    owned.add(purchase);
                }
            }
        }
        answer(() -> listener.onQueryPurchasesResponse(new BillingResult(OK, ""), owned));
    }

    /** The stand-in store has no message to show. */
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        // Ignores the activity and categories and never shows a message.
        answer(() -> listener.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.NO_ACTION_NEEDED, null)));
        return new BillingResult(OK, "");
    }

    /** The client's builder. */
    public static class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {}

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * Builds with no checks, even with a null listener; the library's build throws when no
         * listener is set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
