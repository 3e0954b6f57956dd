package com.unity3d.player;

import android.util.Log;

/** Stand-in for the Unity player (the Unity engine is not here): logs each message it would deliver. */
public class UnityPlayer {
    private UnityPlayer() {}

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; nothing reaches a GameObject.
        Log.i("UnityPlayer", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
