package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/** Stand-in for the Play Games sign-in client (see PlayGames). */
public class GamesSignInClient {
    GamesSignInClient() {}

    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGames.call(false, () -> new AuthenticationResult(PlayGames.signedIn));
    }

    /** The stand-in's player always accepts the sign-in prompt. */
    public Task<AuthenticationResult> signIn() {
        return PlayGames.call(false, () -> {
            PlayGames.signIn();
            return new AuthenticationResult(true);
        });
    }

    /** A new one-time server auth code for each request. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        // Both arguments are ignored; the real code is issued for that server client id.
        return PlayGames.call(true, () -> "4/" + UUID.randomUUID().toString().replace("-", ""));
    }
}
