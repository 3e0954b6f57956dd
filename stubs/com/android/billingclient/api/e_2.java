package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the billing flow's parameters (the code's name for them). */
public class e_2 {
    final List<b_2> productDetailsParamsList;
    final String obfuscatedProfileId;
    final String obfuscatedAccountId;

    e_2(a_2 builder) {
        productDetailsParamsList = builder.productDetailsParamsList;
        obfuscatedProfileId = builder.obfuscatedProfileId;
        obfuscatedAccountId = builder.obfuscatedAccountId;
    }

    /** newBuilder */
    public static a_2 b() {
        return new a_2();
    }

    /** The flow parameters' builder. */
    public static class a_2 {
        private List<b_2> productDetailsParamsList;
        private String obfuscatedProfileId;
        private String obfuscatedAccountId;

        /** setObfuscatedAccountId */
        public a_2 b(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /** setObfuscatedProfileId */
        public a_2 c(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /** setProductDetailsParamsList */
        public a_2 d(List<b_2> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        /** build */
        public e_2 a() {
            return new e_2(this);
        }
    }

    /** One product of the flow, with the offer token for a subscription. */
    public static class b_2 {
        final i_2 productDetails;
        final String offerToken;

        b_2(i_2 productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        /** newBuilder */
        public static a_2 b() {
            return new a_2();
        }

        /** The product parameters' builder. */
        public static class a_2 {
            private i_2 productDetails;
            private String offerToken;

            /** setOfferToken */
            public a_2 b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            /** setProductDetails */
            public a_2 c(i_2 productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /** build */
            public b_2 a() {
                return new b_2(productDetails, offerToken);
            }
        }
    }
}
