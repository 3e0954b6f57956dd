package androidx.credentials.exceptions;

/** Stand-in for a get-credential exception. */
public class GetCredentialException extends Exception {
    /**
     * Message only; the library's exception also carries a type string.
     */
    public GetCredentialException(String message) {
        super(message);
    }
}
