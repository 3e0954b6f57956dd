package androidx.credentials.exceptions;

/** Stand-in for a provider-configuration get-credential exception. */
public class GetCredentialProviderConfigurationException extends GetCredentialException {
    public GetCredentialProviderConfigurationException(String message) {
        super(message);
    }
}
