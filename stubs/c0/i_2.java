package c0;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for Android's credential manager (the code's name for it), which needs Google's
 * credential provider on the device. The device's Google accounts are those a test adds; with
 * none, a request answers "no credential". Answers come on the main looper, through the given
 * executor.
 */
public class i_2 {
    /** The type of a Google id-token credential. */
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    private static final List<String> accountIdTokens = new ArrayList<>();
    private static d0.k_2 nextError = null;

    private i_2() {}

    /** create(Context) */
    public static i_2 a(Context context) {
        return new i_2();
    }

    /** For tests only: acts as the provider and puts a Google account with this id token on the device. */
    public static synchronized void addGoogleAccount(String idToken) {
        accountIdTokens.add(idToken);
    }

    /** For tests only: acts as the provider and makes the next get request fail with this error. */
    public static synchronized void failNextRequest(d0.k_2 error) {
        nextError = error;
    }

    /** getCredentialAsync(context, request, cancellationSignal, executor, callback) */
    public void b(Context context, n0_2 request, CancellationSignal cancellationSignal, Executor executor, j_2<o0_2, d0.k_2> callback) {
        answer(executor, () -> {
            synchronized (i_2.class) {
                d0.k_2 error = nextError;
                nextError = null;
                if (error != null) {
                    callback.a(error);
                } else if (accountIdTokens.isEmpty() || !(request.option instanceof c4.b_2)) {
                    callback.a(new d0.p_2("No credentials available"));
                } else {
                    Bundle data = new Bundle();
                    data.putString(c4.c_2.BUNDLE_KEY_ID_TOKEN, accountIdTokens.get(0));
                    callback.onResult(new o0_2(new m0_2(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)));
                }
            }
        });
    }

    /** clearCredentialStateAsync(request, cancellationSignal, executor, callback) */
    public void c(a_2 request, CancellationSignal cancellationSignal, Executor executor, j_2<Void, d0.a_2> callback) {
        answer(executor, () -> callback.onResult(null));
    }

    private static void answer(Executor executor, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> executor.execute(runnable));
    }
}
