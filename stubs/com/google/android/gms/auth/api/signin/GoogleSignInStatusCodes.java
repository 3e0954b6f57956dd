package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

/** Stand-in for the Google Sign-In status codes, on Play services' common codes. */
public final class GoogleSignInStatusCodes extends CommonStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    /**
     * The real class also defines SIGN_IN_CURRENTLY_IN_PROGRESS, 12502.
     */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {}

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SIGN_IN_FAILED:
                return "A non-recoverable sign in failure occurred";
            case SIGN_IN_CANCELLED:
                return "Sign in action cancelled";
            default:
                return CommonStatusCodes.getStatusCodeString(statusCode);
        }
    }
}
