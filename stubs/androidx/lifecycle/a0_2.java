package androidx.lifecycle;

/**
 * Stand-in for the process lifecycle owner (the code's name for it). The process is started while
 * the game runs, so an observer added gets onStart at once, as the real lifecycle brings a new
 * observer up to the current state.
 */
public class a0_2 implements o_2 {
    private static final a0_2 INSTANCE = new a0_2();

    private final b_2 lifecycle = new b_2();

    private a0_2() {}

    /** get() */
    public static a0_2 l() {
        return INSTANCE;
    }

    @Override
    public b_2 getLifecycle() {
        return lifecycle;
    }

    /** The process's lifecycle. */
    public static class b_2 {
        /** addObserver */
        public void a(e_2 observer) {
            observer.onStart(INSTANCE);
        }
    }
}
