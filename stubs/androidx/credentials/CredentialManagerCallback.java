package androidx.credentials;

/** Stand-in for the credential manager's callback: onResult, or onError. */
public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E error);
}
