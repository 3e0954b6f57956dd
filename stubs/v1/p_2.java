package v1;

/** Stand-in for Play Billing's query-purchases parameters (the code's name for them). */
public class p_2 {
    public final String productType;

    p_2(String productType) {
        this.productType = productType;
    }

    /** newBuilder */
    public static a_2 b() {
        return new a_2();
    }

    /** The parameters' builder. */
    public static class a_2 {
        private String productType;

        /** setProductType */
        public a_2 b(String productType) {
            this.productType = productType;
            return this;
        }

        /** build */
        public p_2 a() {
            return new p_2(productType);
        }
    }
}
