package androidx.credentials.exceptions;

/** Stand-in for a custom get-credential exception. */
public class GetCredentialCustomException extends GetCredentialException {
    /**
     * The library's constructor also takes a type string.
     */
    public GetCredentialCustomException(String message) {
        super(message);
    }
}
