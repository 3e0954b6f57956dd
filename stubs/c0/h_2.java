package c0;

/** Stand-in for a credential (the code's name for it). */
public abstract class h_2 {
}
