package d0;

/** Stand-in for a cancelled get-credential exception (the code's name for it). */
public class i_2 extends k_2 {
    public i_2(String message) {
        super(message);
    }
}
