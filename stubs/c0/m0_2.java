package c0;

import android.os.Bundle;

/** Stand-in for a custom credential (the code's name for it): a type and its data. */
public class m0_2 extends h_2 {
    private final String type;
    private final Bundle data;

    public m0_2(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    /** getData */
    public Bundle a() {
        return data;
    }

    /** getType */
    public String b() {
        return type;
    }
}
