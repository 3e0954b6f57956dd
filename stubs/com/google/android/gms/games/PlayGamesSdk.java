package com.google.android.gms.games;

import android.content.Context;

/**
 * Stand-in for the Play Games Services SDK entry point: the Play Games service is not here. Until
 * initialize is called, every Play Games client refuses its calls.
 */
public final class PlayGamesSdk {
    static volatile boolean initialized = false;

    private PlayGamesSdk() {}

    public static void initialize(Context context) {
        initialized = true;
    }
}
