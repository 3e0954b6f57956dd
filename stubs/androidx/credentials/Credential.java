package androidx.credentials;

/** Stand-in for a credential. */
public abstract class Credential {
}
