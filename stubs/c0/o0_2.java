package c0;

/** Stand-in for a get-credential response (the code's name for it). */
public class o0_2 {
    private final h_2 credential;

    o0_2(h_2 credential) {
        this.credential = credential;
    }

    /** getCredential */
    public h_2 a() {
        return credential;
    }
}
