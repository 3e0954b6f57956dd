package androidx.credentials;

/** Stand-in for a get-credential response. */
public class GetCredentialResponse {
    private final Credential credential;

    /**
     * Package-private here; the library's constructor is public.
     */
    GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
