package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for a product's details, as registered in the in-memory store
 * of BillingClient. A subscription has its offers' tokens; a one-time product has none.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final String formattedPrice;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final List<String> offerTokens;

    /**
     * The public flat constructor and getOfferTokens exist only here; the library keeps prices in
     * one-time offer details and offer tokens in each subscription offer's details.
     */
    public ProductDetails(String productId, String productType, String title, String description,
               String formattedPrice, long priceAmountMicros, String priceCurrencyCode, List<String> offerTokens) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.offerTokens = offerTokens;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public List<String> getOfferTokens() {
        return offerTokens;
    }
}
