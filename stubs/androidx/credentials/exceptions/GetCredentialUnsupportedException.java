package androidx.credentials.exceptions;

/** Stand-in for an unsupported get-credential exception. */
public class GetCredentialUnsupportedException extends GetCredentialException {
    public GetCredentialUnsupportedException(String message) {
        super(message);
    }
}
