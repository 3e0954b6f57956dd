package d0;

/** Stand-in for a provider-configuration get-credential exception (the code's name for it). */
public class m_2 extends k_2 {
    public m_2(String message) {
        super(message);
    }
}
