package c0;

/** Stand-in for a clear-credential-state request (the code's name for it). */
public class a_2 {
}
