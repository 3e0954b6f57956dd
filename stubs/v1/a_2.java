package v1;

/** Stand-in for Play Billing's acknowledge-purchase parameters (the code's name for them). */
public class a_2 {
    public final String purchaseToken;

    a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** newBuilder */
    public static c_2 b() {
        return new c_2();
    }

    /** The parameters' builder. */
    public static class c_2 {
        private String purchaseToken;

        /** setPurchaseToken */
        public c_2 b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build */
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
