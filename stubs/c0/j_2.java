package c0;

/** Stand-in for the credential manager's callback (the code's name for it): onResult, or a(error). */
public interface j_2<R, E> {
    void onResult(R result);

    void a(E error);
}
