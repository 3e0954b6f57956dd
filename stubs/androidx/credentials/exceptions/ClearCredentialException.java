package androidx.credentials.exceptions;

/** Stand-in for a clear-credential exception. */
public class ClearCredentialException extends Exception {
    /**
     * Message only; the library's exception also carries a type.
     */
    public ClearCredentialException(String message) {
        super(message);
    }
}
