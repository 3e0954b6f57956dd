package androidx.credentials;

/** Stand-in for a clear-credential-state request. */
public class ClearCredentialStateRequest {
}
