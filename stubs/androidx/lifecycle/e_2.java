package androidx.lifecycle;

/** Stand-in for a lifecycle observer (the code's name for it); only onStart is heard here. */
public interface e_2 {
    void onStart(o_2 owner);
}
