package androidx.credentials;

/** Stand-in for a get-credential request, with one credential option. */
public class GetCredentialRequest {
    final Object option;

    GetCredentialRequest(Object option) {
        this.option = option;
    }

    /** The request's builder. */
    public static class Builder {
        private Object option;

        public Builder addCredentialOption(Object credentialOption) {
            // Replaces the earlier option; the library's builder keeps every option added.
            option = credentialOption;
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(option);
        }
    }
}
