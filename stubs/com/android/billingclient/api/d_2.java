package com.android.billingclient.api;

/** Stand-in for the billing config (the code's name for it). */
public class d_2 {
    private final String countryCode;

    d_2(String countryCode) {
        this.countryCode = countryCode;
    }

    /** getCountryCode */
    public String a() {
        return countryCode;
    }
}
