package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

/** Stand-in for the Google id-token credential. */
public class GoogleIdTokenCredential {
    /** The type of a Google id-token credential. */
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    /** Where the id token lies in the credential's data. */
    public static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    private final String idToken;

    private GoogleIdTokenCredential(String idToken) {
        this.idToken = idToken;
    }

    /** Fails on data that holds no id token. */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
        if (idToken == null) {
            // The real createFrom throws GoogleIdTokenParsingException instead.
            throw new IllegalArgumentException("The credential holds no id token");
        }
        return new GoogleIdTokenCredential(idToken);
    }

    public String getIdToken() {
        return idToken;
    }
}
