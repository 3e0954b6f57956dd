package androidx.credentials.exceptions;

/** Stand-in for a no-credential get-credential exception. */
public class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String message) {
        super(message);
    }
}
