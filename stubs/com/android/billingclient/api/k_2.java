package com.android.billingclient.api;

import java.util.List;

/** Stand-in for a product-details query's result (the code's name for it). */
public class k_2 {
    private final List<i_2> productDetailsList;
    private final List<j_2.b_2> unfetchedProductList;

    k_2(List<i_2> productDetailsList, List<j_2.b_2> unfetchedProductList) {
        this.productDetailsList = productDetailsList;
        this.unfetchedProductList = unfetchedProductList;
    }

    /** getProductDetailsList */
    public List<i_2> a() {
        return productDetailsList;
    }

    /** getUnfetchedProductList */
    public List<j_2.b_2> b() {
        return unfetchedProductList;
    }
}
