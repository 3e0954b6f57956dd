/*
 * Checks that DLog writes nothing while DebugLog.enabled is false, and that once it is true, debug
 * and error lines reach Logcat under the GameCore tag with a suffix naming the caller.
 */
package com.zalvovan.pushnotification.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import app.util.DebugLog;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DLogTest {
    @After
    public void tearDown() {
        // DebugLog.enabled is a static flag that outlives the test, so it is reset here; if it
        // stayed true, later tests would see logs they did not expect.
        DebugLog.enabled = false;
    }

    @Test
    public void logsGoThroughDebugLogWhenEnabled() {
        DLog.d("hidden");
        assertTrue(ShadowLog.getLogsForTag("GameCore").isEmpty());

        DebugLog.enabled = true;
        DLog.d("debug line");
        DLog.e("error line");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameCore");
        assertEquals(2, logs.size());
        // The part after || begins with the calling method's name followed by <-, so renaming this
        // test method changes the expected text.
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("debug line || [logsGoThroughDebugLogWhenEnabled<-"));
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertTrue(logs.get(1).msg.startsWith("error line || ["));
        assertEquals(Log.ERROR, logs.get(1).type);
    }
}
