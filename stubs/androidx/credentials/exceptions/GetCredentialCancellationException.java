package androidx.credentials.exceptions;

/** Stand-in for a cancelled get-credential exception. */
public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
