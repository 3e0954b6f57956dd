package c4;

/** Stand-in for the sign-in-with-Google credential option (the code's name for it). */
public class b_2 {
    final String serverClientId;

    b_2(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    /** The option's builder, made with the server client id. */
    public static class a_2 {
        private final String serverClientId;

        public a_2(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        /** build */
        public b_2 a() {
            return new b_2(serverClientId);
        }
    }
}
