package com.android.billingclient.api;

/** Stand-in for the pending-purchases parameters. */
public class PendingPurchasesParams {
    PendingPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The parameters' builder. */
    public static class Builder {
        /**
         * Records nothing here.
         */
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
