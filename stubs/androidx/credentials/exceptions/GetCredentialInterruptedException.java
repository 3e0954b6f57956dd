package androidx.credentials.exceptions;

/** Stand-in for an interrupted get-credential exception. */
public class GetCredentialInterruptedException extends GetCredentialException {
    public GetCredentialInterruptedException(String message) {
        super(message);
    }
}
