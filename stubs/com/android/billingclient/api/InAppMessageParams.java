package com.android.billingclient.api;

/** Stand-in for the in-app messages' parameters. */
public class InAppMessageParams {
    InAppMessageParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The parameters' builder. */
    public static class Builder {
        /**
         * The category is ignored here.
         */
        public Builder addInAppMessageCategoryToShow(int category) {
            return this;
        }

        public InAppMessageParams build() {
            return new InAppMessageParams();
        }
    }
}
