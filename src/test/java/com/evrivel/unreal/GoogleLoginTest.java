/*
 * Drives GoogleLogin inside a launched GameActivity under Robolectric. A shadow replaces its
 * native methods, so every result that would reach the engine is recorded as a string in
 * nativeCalls and the tests compare that list. Accounts and failures for the Credential Manager
 * path are staged through CredentialManager hooks, and the legacy path is checked through the
 * activity started for result. AppStart.idle runs queued work before each check.
 */
package com.evrivel.unreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.credentials.CredentialManager;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialCustomException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppStart;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleLoginTest.ShadowGoogleLogin.class)
public class GoogleLoginTest {
    /** Records what reaches the engine's native side. */
    @Implements(GoogleLogin.class)
    public static class ShadowGoogleLogin {
        /**
         * Static, so it outlives each test and is cleared in setUp.
         */
        static final List<String> nativeCalls = new ArrayList<>();

        @Implementation
        protected void nativeLoginSuccess(String idToken) {
            nativeCalls.add("success " + idToken);
        }

        @Implementation
        protected void nativeLoginFailed(int code, String message) {
            // Only the code is recorded, so messages are never compared.
            nativeCalls.add("failed " + code);
        }

        @Implementation
        protected void nativeLogoutComplete(int success, String message) {
            nativeCalls.add("logout " + success);
        }
    }

    private GameActivity activity;
    private GoogleLogin login;

    @Before
    public void setUp() {
        ShadowGoogleLogin.nativeCalls.clear();
        ((List<?>) AppStart.getField(CredentialManager.class, null, "accountIdTokens")).clear();
        activity = AppStart.launch();
        login = activity.googleLogin;
    }

    @Test
    public void loginWithCredentialManagerAccount() throws Exception {
        // One staged account makes Login end in success with that account's token.
        CredentialManager.addGoogleAccount("id-token-1");
        assertTrue(login.Init("server-client-id"));
        login.Login();
        AppStart.idle();
        assertEquals(List.of("success id-token-1"), ShadowGoogleLogin.nativeCalls);
    }

    @Test
    public void loginFallsBackToLegacySignIn() throws Exception {
        login.Init("server-client-id");
        login.Login();
        AppStart.idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());

        // RESULT_OK with a token gives success; the RESULT_CANCELED result delivered after it
        // gives a failure with SIGN_IN_RESULT_EXCEPTION.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "legacy-token"));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("success legacy-token", "failed " + GoogleLogin.SIGN_IN_RESULT_EXCEPTION), ShadowGoogleLogin.nativeCalls);
    }

    @Test
    public void credentialErrorsMapToResultCodes() throws Exception {
        login.Init("server-client-id");
        // Each error is staged for one request; in this order they map to codes 1 through 6, and
        // the base GetCredentialException to 9.
        GetCredentialException[] errors = { new GetCredentialProviderConfigurationException("m"), new GetCredentialCustomException("j"), new GetCredentialInterruptedException("l"), new GetCredentialUnsupportedException("o"), new GetCredentialCancellationException("i"), new GetCredentialUnknownException("n"), new GetCredentialException("k") };
        for (GetCredentialException error : errors) {
            CredentialManager.failNextRequest(error);
            login.Login();
            AppStart.idle();
        }
        assertEquals(List.of("failed 1", "failed 2", "failed 3", "failed 4", "failed 5", "failed 6", "failed 9"), ShadowGoogleLogin.nativeCalls);
    }

    @Test
    public void loginBeforeInitDoesNothing() throws Exception {
        CredentialManager.addGoogleAccount("id-token-1");
        // Init(null) returns false, after which Login neither reaches the native side nor starts
        // an activity.
        assertEquals(false, login.Init(null));
        login.Login();
        AppStart.idle();
        assertEquals(List.of(), ShadowGoogleLogin.nativeCalls);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void logoutReportsEachSignInThatWasUsed() throws Exception {
        login.Init("server-client-id");
        // With no sign-in used yet, Logout reports once.
        login.Logout();
        AppStart.idle();
        assertEquals(List.of("logout 0"), ShadowGoogleLogin.nativeCalls);

        login.LoginLegacy();
        // Cleared after LoginLegacy so the list below holds only what the second Logout reports:
        // one entry for each sign-in used.
        ShadowGoogleLogin.nativeCalls.clear();
        login.Logout();
        AppStart.idle();
        assertEquals(List.of("logout 0", "logout 0"), ShadowGoogleLogin.nativeCalls);
    }
}
