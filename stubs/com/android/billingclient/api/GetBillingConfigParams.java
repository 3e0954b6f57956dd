package com.android.billingclient.api;

/** Stand-in for Play Billing's get-billing-config parameters. */
public class GetBillingConfigParams {
    GetBillingConfigParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The parameters' builder. */
    public static class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
