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
 * Stand-in for Play Billing's client (the code's name for it): the Play Store is not here, so an
 * in-memory store answers. Its products are those a test registers; a purchase is unpaid unless a
 * test approved payments, and then becomes an owned purchase with a generated token. Listeners
 * answer on the main looper, as the real ones do.
 */
public class b_2 {
    /** Play Billing's response codes used here. */
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int DEVELOPER_ERROR = 5;
    static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, i_2> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<>();
    private static boolean paymentsApproved = false;

    private final v1.o_2 purchasesUpdatedListener;

    private b_2(v1.o_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** newBuilder(context) */
    public static a_2 f(Context context) {
        return new a_2();
    }

    /** For tests only: acts as the Play Console and registers a product in the store. */
    public static synchronized void registerProduct(i_2 product) {
        products.put(product.getProductId(), product);
    }

    /** For tests only: acts as the buyer, who pays (or not) for the purchases that follow. */
    public static synchronized void approvePayments(boolean approved) {
        paymentsApproved = approved;
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** acknowledgePurchase */
    public void a(v1.a_2 params, v1.b_2 listener) {
        f_2 result;
        synchronized (b_2.class) {
            Purchase purchase = ownedPurchases.get(params.purchaseToken);
            if (purchase == null) {
                result = new f_2(ITEM_NOT_OWNED, "Item not owned: " + params.purchaseToken);
            } else {
                purchase.acknowledged = true;
                result = new f_2(OK, "");
            }
        }
        answer(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /** consumeAsync */
    public void b(v1.f_2 params, v1.g_2 listener) {
        f_2 result;
        synchronized (b_2.class) {
            result = (ownedPurchases.remove(params.purchaseToken) != null)
                    ? new f_2(OK, "") : new f_2(ITEM_NOT_OWNED, "Item not owned: " + params.purchaseToken);
        }
        answer(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    /** getBillingConfigAsync: the store's country is the device's. */
    public void c(v1.j_2 params, v1.e_2 listener) {
        d_2 config = new d_2(Locale.getDefault().getCountry());
        answer(() -> listener.onBillingConfigResponse(new f_2(OK, ""), config));
    }

    /** isFeatureSupported: the stand-in store supports every feature. */
    public f_2 d(String feature) {
        return new f_2(OK, "");
    }

    /** launchBillingFlow: the outcome reaches the purchases-updated listener. */
    public f_2 e(Activity activity, e_2 params) {
        e_2.b_2 item = params.productDetailsParamsList.get(0);
        i_2 product = item.productDetails;
        f_2 result;
        List<Purchase> purchases = null;
        synchronized (b_2.class) {
            if ("subs".equals(product.getProductType()) && !product.getOfferTokens().contains(item.offerToken)) {
                result = new f_2(DEVELOPER_ERROR, "Invalid offer token");
            } else if (!paymentsApproved) {
                result = new f_2(USER_CANCELED, "The payment was not made");
            } else {
                Purchase purchase = new Purchase(product.getProductId(), product.getProductType(), UUID.randomUUID().toString(),
                        "GPA." + UUID.randomUUID().toString().substring(0, 18), System.currentTimeMillis(),
                        params.obfuscatedAccountId, params.obfuscatedProfileId);
                ownedPurchases.put(purchase.getPurchaseToken(), purchase);
                purchases = Collections.singletonList(purchase);
                result = new f_2(OK, "");
            }
        }
        final List<Purchase> updated = purchases;
        answer(() -> purchasesUpdatedListener.onPurchasesUpdated(result, updated));
        return new f_2(OK, "");
    }

    /** queryProductDetailsAsync: registered products of the asked type; others unfetched. */
    public void g(j_2 params, v1.m_2 listener) {
        List<i_2> fetched = new ArrayList<>();
        List<j_2.b_2> unfetched = new ArrayList<>();
        synchronized (b_2.class) {
            for (j_2.b_2 asked : params.productList) {
                i_2 product = products.get(asked.productId);
                if (product != null && product.getProductType().equals(asked.productType)) {
                    fetched.add(product);
                } else {
                    unfetched.add(asked);
                }
            }
        }
        answer(() -> listener.onProductDetailsResponse(new f_2(OK, ""), new k_2(fetched, unfetched)));
    }

    /** queryPurchasesAsync: the owned purchases of the asked type. */
    public void h(v1.p_2 params, v1.n_2 listener) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (b_2.class) {
            for (Purchase purchase : ownedPurchases.values()) {
                if (purchase.productType.equals(params.productType)) {
                    owned.add(purchase);
                }
            }
        }
        answer(() -> listener.onQueryPurchasesResponse(new f_2(OK, ""), owned));
    }

    /** showInAppMessages: the stand-in store has no message to show. */
    public f_2 i(Activity activity, g_2 params, v1.k_2 listener) {
        answer(() -> listener.onInAppMessageResponse(new v1.l_2(v1.l_2.NO_ACTION_NEEDED, null)));
        return new f_2(OK, "");
    }

    /** The client's builder. */
    public static class a_2 {
        private v1.o_2 listener;

        a_2() {}

        /** enablePendingPurchases */
        public a_2 c(h_2 params) {
            return this;
        }

        /** setListener */
        public a_2 d(v1.o_2 listener) {
            this.listener = listener;
            return this;
        }

        /** enableAutoServiceReconnection */
        public a_2 b() {
            return this;
        }

        /** build */
        public b_2 a() {
            return new b_2(listener);
        }
    }
}
