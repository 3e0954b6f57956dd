package com.android.billingclient.api;

import java.util.List;

/** Stand-in for a product-details query's parameters (the code's name for them). */
public class j_2 {
    final List<b_2> productList;

    j_2(List<b_2> productList) {
        this.productList = productList;
    }

    /** newBuilder */
    public static a_2 a() {
        return new a_2();
    }

    /** The query's builder. */
    public static class a_2 {
        private List<b_2> productList;

        /** setProductList */
        public a_2 b(List<b_2> productList) {
            this.productList = productList;
            return this;
        }

        /** build */
        public j_2 a() {
            return new j_2(productList);
        }
    }

    /** One asked product: its id and type. */
    public static class b_2 {
        final String productId;
        final String productType;

        b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        /** newBuilder */
        public static a_2 a() {
            return new a_2();
        }

        /** The product's builder. */
        public static class a_2 {
            private String productId;
            private String productType;

            /** setProductId */
            public a_2 b(String productId) {
                this.productId = productId;
                return this;
            }

            /** setProductType */
            public a_2 c(String productType) {
                this.productType = productType;
                return this;
            }

            /** build */
            public b_2 a() {
                return new b_2(productId, productType);
            }
        }
    }
}
