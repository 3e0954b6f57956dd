package d0;

/** Stand-in for an unknown get-credential exception (the code's name for it). */
public class n_2 extends k_2 {
    public n_2(String message) {
        super(message);
    }
}
