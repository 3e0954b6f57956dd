/*
 * Wraps one billing-library Purchase and turns it into a JSON object for the game, carrying the
 * token the game later sends back to consume or acknowledge it, along with order, products, time
 * and state.
 */
package com.zalvovan.googleplay;

import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the game receives it: what it needs to grant the item and then consume or
 * acknowledge it by its purchaseToken.
 */
public class GooglePlayBillingPurchase {
  private final Purchase purchase;

  public GooglePlayBillingPurchase(Purchase purchase) {
    this.purchase = purchase;
  }

  public JSONObject encodeToJson() {
    JSONObject json = new JSONObject();
    try {
      // A null value such as a missing order id removes that key rather than storing null, so the
      // game must treat each key as optional; the product list becomes a JSON array.
      json.put("orderId", purchase.getOrderId())
              .put("productIds", new JSONArray(purchase.getProducts()))
              .put("purchaseToken", purchase.getPurchaseToken())
              .put("purchaseTime", purchase.getPurchaseTime())
              .put("purchaseState", purchase.getPurchaseState())
              .put("isAcknowledged", purchase.isAcknowledged())
              .put("obfuscatedAccountId", purchase.getObfuscatedAccountId())
              .put("obfuscatedProfileId", purchase.getObfuscatedProfileId());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }
}
