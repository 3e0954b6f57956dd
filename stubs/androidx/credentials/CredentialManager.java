package androidx.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for Android's credential manager, which needs Google's credential provider on the
 * device. The device's Google accounts are those a test adds; with none, a request answers "no
 * credential". Answers come on the main looper, through the given executor.
 */
public class CredentialManager {
    private static final List<String> accountIdTokens = new ArrayList<>();
    private static GetCredentialException nextError = null;

    private CredentialManager() {}

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    /** For tests only: acts as the provider and puts a Google account with this id token on the device. */
    public static synchronized void addGoogleAccount(String idToken) {
        accountIdTokens.add(idToken);
    }

    /** For tests only: acts as the provider and makes the next get request fail with this error. */
    public static synchronized void failNextRequest(GetCredentialException error) {
        nextError = error;
    }

    /**
     * Unlike the library, which shows the user an account picker, this ignores context and
     * cancellationSignal, and with several added accounts always returns the first one's token.
     */
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal, Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        answer(executor, () -> {
            synchronized (CredentialManager.class) {
                GetCredentialException error = nextError;
                nextError = null;
                if (error != null) {
                    callback.onError(error);
                } else if (accountIdTokens.isEmpty() || !(request.option instanceof GetSignInWithGoogleOption)) {
                    callback.onError(new NoCredentialException("No credentials available"));
                } else {
                    Bundle data = new Bundle();
                    data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, accountIdTokens.get(0));
                    callback.onResult(new GetCredentialResponse(new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)));
                }
            }
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Always reports success here; the library's clear can fail with a
        // ClearCredentialException.
        answer(executor, () -> callback.onResult(null));
    }

    private static void answer(Executor executor, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> executor.execute(runnable));
    }
}
