package com.android.billingclient.api;

/** Stand-in for the in-app messages' parameters (the code's name for them). */
public class g_2 {
    g_2() {}

    /** newBuilder */
    public static a_2 a() {
        return new a_2();
    }

    /** The parameters' builder. */
    public static class a_2 {
        /** addInAppMessageCategoryToShow */
        public a_2 a(int category) {
            return this;
        }

        /** build */
        public g_2 b() {
            return new g_2();
        }
    }
}
