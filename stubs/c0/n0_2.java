package c0;

/** Stand-in for a get-credential request (the code's name for it), with one credential option. */
public class n0_2 {
    final Object option;

    n0_2(Object option) {
        this.option = option;
    }

    /** The request's builder. */
    public static class a_2 {
        private Object option;

        /** addCredentialOption */
        public a_2 a(Object credentialOption) {
            option = credentialOption;
            return this;
        }

        /** build */
        public n0_2 b() {
            return new n0_2(option);
        }
    }
}
