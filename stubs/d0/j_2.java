package d0;

/** Stand-in for a custom get-credential exception (the code's name for it). */
public class j_2 extends k_2 {
    public j_2(String message) {
        super(message);
    }
}
