package androidx.credentials.exceptions;

/** Stand-in for an unknown get-credential exception. */
public class GetCredentialUnknownException extends GetCredentialException {
    public GetCredentialUnknownException(String message) {
        super(message);
    }
}
