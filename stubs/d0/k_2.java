package d0;

/** Stand-in for a get-credential exception (the code's name for it). */
public class k_2 extends Exception {
    public k_2(String message) {
        super(message);
    }
}
