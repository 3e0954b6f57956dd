package v1;

/** Stand-in for Play Billing's get-billing-config parameters (the code's name for them). */
public class j_2 {
    j_2() {}

    /** newBuilder */
    public static a_2 a() {
        return new a_2();
    }

    /** The parameters' builder. */
    public static class a_2 {
        /** build */
        public j_2 a() {
            return new j_2();
        }
    }
}
