package com.google.android.libraries.identity.googleid;

/** Stand-in for the sign-in-with-Google credential option. */
public class GetSignInWithGoogleOption {
    final String serverClientId;

    GetSignInWithGoogleOption(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    /** The option's builder, made with the server client id. */
    public static class Builder {
        private final String serverClientId;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption(serverClientId);
        }
    }
}
