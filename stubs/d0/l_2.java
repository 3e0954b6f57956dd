package d0;

/** Stand-in for an interrupted get-credential exception (the code's name for it). */
public class l_2 extends k_2 {
    public l_2(String message) {
        super(message);
    }
}
