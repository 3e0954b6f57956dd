package d0;

/** Stand-in for a no-credential get-credential exception (the code's name for it). */
public class p_2 extends k_2 {
    public p_2(String message) {
        super(message);
    }
}
