/*
 * Forwards log calls to DebugLog by reflection, with an optional Context. The one-argument
 * overloads pass a null context to the two-argument ones, and every call ends in invokeLog.
 */
package com.zalvovan.pushnotification.util;

import android.content.Context;

import java.lang.reflect.Method;

import app.util.DebugLog;

/**
 * @details 로그를 출력 한다.
 */

public class DLog {
    // DebugLog 의 로그 메서드를 리플렉션으로 호출한다: v, d, i 는 logDebugWithFile, w, e 는 logErrorWithFile.
    private static void invokeLog (String methodName, String message, Context context) {
        try {
            boolean enabled = DebugLog.enabled;

            // Looks up a static method taking (String, Context) and invokes it with a null
            // receiver. Any failure, such as a missing method or one that throws, is swallowed, so
            // logging never throws to the caller.
            Method method = DebugLog.class.getDeclaredMethod(methodName, String.class, Context.class);
            method.invoke(null, message, context);
        }
        catch (Exception e) {
        }
    }

    public static void v(String message) {
        v(message, null);
    }

    public static void d(String message) {
        d(message, null);
    }

    public static void i(String message) { i(message, null); }

    public static void w(String message) { w(message, null);}

    public static void e(String message) { e(message, null);}

    public static void v(String message, Context context) {
        invokeLog("logDebugWithFile", message, context);
    }

    public static void d(String message, Context context) {
        invokeLog("logDebugWithFile", message, context);
    }

    public static void i(String message, Context context) { invokeLog("logDebugWithFile", message, context); }

    public static void w(String message, Context context) { invokeLog("logErrorWithFile", message, context); }

    public static void e(String message, Context context) { invokeLog("logErrorWithFile", message, context); }
}
