/*
 * Logging that does nothing unless the static enabled flag is set. Each message gets the calling
 * method names from the current stack trace appended to it. It then goes to logcat under one tag
 * at debug or error level. When a Context is given, it is also appended with a local timestamp to
 * DebugLog.txt in the app's private files, and these file appends are synchronized.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DebugLog {

    /**
     * Public and mutable; while it is false every log method returns before any stack trace is
     * taken.
     */
    public static boolean enabled = false;

    public static void logDebug(String message) {
        logDebugWithFile(message, null);
    }

    public static void logError(String message) {
        logErrorWithFile(message, null);
    }

    public static void logDebugWithFile(String message, Context context) {
        if (!enabled) {
            return;
        }
        String logText = buildLogText(message);
        Log.d("GameCore", logText);
        if (context == null) {
            return;
        }
        appendToFile(context, logText);
    }

    public static void logErrorWithFile(String message, Context context) {
        if (!enabled) {
            return;
        }
        String logText = buildLogText(message);
        Log.e("GameCore", logText);
        if (context == null) {
            return;
        }
        appendToFile(context, logText);
    }

    // Appends the calling method names, taken from the current stack trace, to the message.
    private static String buildLogText(String message) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int length = stackTrace.length;
        int callerFrame = 0;
        int frame = 0;
        while (true) {
            if (frame >= length) {
                break;
            }
            // Starts at the first frame past the marker that is outside DebugLog, DLog and the
            // reflective call between them. With no marker frame, the search below starts at index 0.
            if (stackTrace[frame].getMethodName().equals("buildLogText")) {
                callerFrame = frame + 1;
                String frameClass;
                while (callerFrame + 2 < length && ((frameClass = stackTrace[callerFrame].getClassName()).equals(DebugLog.class.getName())
                        || frameClass.endsWith(".DLog") || frameClass.contains(".reflect."))) {
                    callerFrame++;
                }
                break;
            } else {
                frame++;
            }
        }
        // When two adjacent frames share a method name, as when one overload calls another that
        // logs, the outer one is reported.
        if (stackTrace[callerFrame].getMethodName().equals(stackTrace[callerFrame + 1].getMethodName())) {
            callerFrame++;
        }
        int callersCallerFrame = callerFrame + 1;
        String callers = "";
        // When the caller is the last frame, the brackets are left empty.
        if (callersCallerFrame < stackTrace.length) {
            String callersCaller = "<-" + stackTrace[callersCallerFrame].getMethodName();
            // Synthetic $default and access$ frames are dropped from the outer name but the inner
            // name is kept; e.g. frames run then onClick give "msg || [run<-onClick]".
            if (!callersCaller.contains("$default") && !callersCaller.contains("access$")) {
                callers = callersCaller;
            }
            callers = stackTrace[callerFrame].getMethodName() + callers;
        }
        return message + " || [" + callers + "]";
    }

    /**
     * Synchronized on the class, so appends from different threads do not interleave in the file.
     */
    private static synchronized void appendToFile(Context context, String message) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            File logFile = getLogFile(context, "DebugLog.txt");
            byteArrayOutputStream = new ByteArrayOutputStream();
            // The timestamp uses the device's default time zone, because useUTC is false.
            byteArrayOutputStream.write(currentTime("yyyy-MM-dd HH:mm:ss", Locale.US, false).getBytes());
            byteArrayOutputStream.write((" | " + message).getBytes());
            fileOutputStream = new FileOutputStream(logFile, true);
            // A newline goes before every entry except the first, so entries are separated with no
            // trailing newline.
            if (logFile.length() > 0) {
                fileOutputStream.write("\n".getBytes());
            }
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static File getLogFile(Context context, String fileName) {
        // Resolves to a file in the app's private files directory; the append-mode
        // FileOutputStream creates it on first use.
        return context.getFileStreamPath(fileName);
    }

    private static String currentTime(String dateFormat, Locale locale, Boolean useUTC) {
        return formatTime(System.currentTimeMillis(), dateFormat, locale, useUTC);
    }

    private static String formatTime(Long milliseconds, String dateFormat, Locale locale, Boolean useUTC) {
        Date date = new Date(milliseconds.longValue());
        // A fresh formatter on each call means no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, locale);
        if (useUTC) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return simpleDateFormat.format(date);
    }
}
