/*
 * Wraps one billing-library ProductDetails, made only through create, and turns it into the JSON
 * object the game lists and later passes back to buy; the product type goes out under the key
 * skuType.
 */
package com.zalvovan.googleplay;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the game receives it: what it shows, and what a purchase needs back (the product
 * id, its type, and for a subscription each offer's token).
 */
public class GooglePlayBillingSkuDetails {
  private final ProductDetails productDetails;

  private GooglePlayBillingSkuDetails(ProductDetails productDetails) {
    this.productDetails = productDetails;
  }

  public static GooglePlayBillingSkuDetails create(ProductDetails productDetails) {
    return new GooglePlayBillingSkuDetails(productDetails);
  }

  public JSONObject encodeToJson() {
    JSONObject json = new JSONObject();
    try {
      // priceAmountMicros is the price times one million, e.g. 1.99 is 1990000, beside the
      // formatted display string; a null value drops its key.
      json.put("productId", productDetails.getProductId())
              .put("skuType", productDetails.getProductType())
              .put("title", productDetails.getTitle())
              .put("description", productDetails.getDescription())
              .put("price", productDetails.getFormattedPrice())
              .put("priceAmountMicros", productDetails.getPriceAmountMicros())
              .put("priceCurrencyCode", productDetails.getPriceCurrencyCode());
      // With no offer tokens the key is left out, not sent as an empty array.
      if (productDetails.getOfferTokens() != null) {
        json.put("offerTokens", new JSONArray(productDetails.getOfferTokens()));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }
}
