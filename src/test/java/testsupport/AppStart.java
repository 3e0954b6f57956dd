/*
 * Brings the app up under Robolectric as a fresh process would, and provides the looper and
 * reflection helpers the tests share. launch sets up the two providers, resets the
 * ProcessLifecycleOwner singleton and reruns its initializer so lifecycle state starts over, then
 * builds GameActivity. await and idle run posted main-thread work. setForeground fixes the
 * importance ActivityManager reports, and setField and getField reach private and static fields so
 * tests can reset singletons.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.evrivel.unreal.GameActivity;
import com.zalvovan.pushnotification.ApplicationInitProvider;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import nmss.app.NmssProvider;

import org.robolectric.Robolectric;

/**
 * Starts the app as Android does: the manifest's providers at process start, then the launcher.
 */
public final class AppStart {
    private AppStart() {}

    public static GameActivity launch() {
        Robolectric.setupContentProvider(ApplicationInitProvider.class, "com.zalvovan.rfnext.pushnotificationinitprovider");
        Robolectric.setupContentProvider(NmssProvider.class, "com.zalvovan.rfnext.nmssprovider");
        // A new process has a new process lifecycle; the sandbox keeps the library's singleton.
        LifecycleOwner process = ProcessLifecycleOwner.get();
        // A new registry, zeroed start and resume counters, and pause and stop marked as already
        // sent give the state of a process in which no activity has started; without this, state
        // from an earlier test's activity would carry over.
        setField(ProcessLifecycleOwner.class, process, "mRegistry", new LifecycleRegistry(process));
        setField(ProcessLifecycleOwner.class, process, "mStartedCounter", 0);
        setField(ProcessLifecycleOwner.class, process, "mResumedCounter", 0);
        setField(ProcessLifecycleOwner.class, process, "mPauseSent", true);
        setField(ProcessLifecycleOwner.class, process, "mStopSent", true);
        // Runs after the reset, so the activity built below is counted from zero.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.zalvovan.rfnext.lifecycle-process");
        // setup takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while background threads go on; 5 s at most. */
    public static void await(BooleanSupplier condition) {
        // The condition is checked after each idle and before each 10 ms sleep, so it is tried at
        // least once; if it does not hold within 5 s, the test fails with an AssertionError.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, so callers need not handle a checked
                // exception.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not reached");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The process's importance, as the system reports it. */
    public static void setForeground(Context context, boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), android.os.Process.myPid(), null);
        // Foreground reports IMPORTANCE_FOREGROUND and background IMPORTANCE_CACHED; setProcesses
        // replaces the whole process list with this single entry.
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Singletons and stand-in services outlive a test in the shared sandbox: tests start them anew. */
    public static void setField(Class<?> type, Object target, String name, Object value) {
        try {
            // A null target reads or writes a static field; reflection errors become
            // AssertionError, so callers need no throws clause.
            field(type, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object getField(Class<?> type, Object target, String name) {
        try {
            return field(type, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on this exact class, not inherited ones, so
        // type must be the declaring class.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
