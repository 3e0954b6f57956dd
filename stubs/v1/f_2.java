package v1;

/** Stand-in for Play Billing's consume parameters (the code's name for them). */
public class f_2 {
    public final String purchaseToken;

    f_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** newBuilder */
    public static a_2 b() {
        return new a_2();
    }

    /** The parameters' builder. */
    public static class a_2 {
        private String purchaseToken;

        /** setPurchaseToken */
        public a_2 b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build */
        public f_2 a() {
            return new f_2(purchaseToken);
        }
    }
}
