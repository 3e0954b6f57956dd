package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the legacy Google Sign-In entry point: the sign-in screen is Google's and is not
 * here. Its result intent carries the signed-in account's id token under EXTRA_ID_TOKEN; a result
 * without one is a cancelled sign-in.
 */
public final class GoogleSignIn {
    /** The extra of the sign-in screen's result that holds the account's id token. */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // A result without a token counts as cancelled here; the real API reads a parcelled
        // account, whose token is null when none was requested.
        String idToken = (data != null) ? data.getStringExtra(EXTRA_ID_TOKEN) : null;
        if (idToken == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign-in was cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken));
    }
}
