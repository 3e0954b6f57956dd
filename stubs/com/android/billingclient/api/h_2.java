package com.android.billingclient.api;

/** Stand-in for the pending-purchases parameters (the code's name for them). */
public class h_2 {
    h_2() {}

    /** newBuilder */
    public static a_2 c() {
        return new a_2();
    }

    /** The parameters' builder. */
    public static class a_2 {
        /** enableOneTimeProducts */
        public a_2 b() {
            return this;
        }

        /** build */
        public h_2 a() {
            return new h_2();
        }
    }
}
