package d0;

/** Stand-in for an unsupported get-credential exception (the code's name for it). */
public class o_2 extends k_2 {
    public o_2(String message) {
        super(message);
    }
}
