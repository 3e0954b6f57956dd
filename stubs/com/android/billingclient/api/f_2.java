package com.android.billingclient.api;

/** Stand-in for a billing result (the code's name for it): a response code and a debug message. */
public class f_2 {
    private final int responseCode;
    private final String debugMessage;

    f_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** getDebugMessage */
    public String a() {
        return debugMessage;
    }

    /** getResponseCode */
    public int c() {
        return responseCode;
    }
}
