package androidx.lifecycle;

/** Stand-in for a lifecycle owner (the code's name for it). */
public interface o_2 {
    a0_2.b_2 getLifecycle();
}
