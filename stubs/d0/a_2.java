package d0;

/** Stand-in for a clear-credential exception (the code's name for it). */
public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
