package c4;

import android.os.Bundle;

/** Stand-in for the Google id-token credential (the code's name for it). */
public class c_2 {
    /** Where the id token lies in the credential's data. */
    public static final String BUNDLE_KEY_ID_TOKEN = "c4.c_2.ID_TOKEN";

    private final String idToken;

    private c_2(String idToken) {
        this.idToken = idToken;
    }

    /** createFrom(data): fails on data that holds no id token. */
    public static c_2 c(Bundle data) {
        String idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
        if (idToken == null) {
            throw new IllegalArgumentException("The credential holds no id token");
        }
        return new c_2(idToken);
    }

    /** getIdToken */
    public String d() {
        return idToken;
    }
}
