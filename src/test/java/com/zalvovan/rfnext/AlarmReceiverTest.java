/*
 * Sends a broadcast to AlarmReceiver and checks its two outcomes. With no main expansion file in
 * the OBB folder, it starts OBBDownloaderService, which logs a refused licence check and stops
 * itself. With the file present, no service starts. The shadow below gives ContextImpl an OBB
 * folder, so both cases have a real directory to look in.
 */
package com.zalvovan.rfnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppStart;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlarmReceiverTest.ShadowObbContextImpl.class)
public class AlarmReceiverTest {
    /** Robolectric has no expansion-file folder: it is put beside the app's files. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowObbContextImpl extends ShadowContextImpl {
        @Implementation
        protected File getObbDir() {
            // The folder is a sibling of files/, named obb, under the app's data directory;
            // presentExpansionFileStartsNothing builds its file path through getObbDir, so both
            // sides use this same path.
            return new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "obb");
        }
    }

    @Test
    public void missingExpansionFileStartsTheDownloaderWhichIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        // The broadcast is delivered on the main looper, so the receiver runs only once the looper
        // is idled.
        AppStart.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OBBDownloaderService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1; the asserts expect the service to
        // have stopped itself after the refused licence check.
        ServiceController<OBBDownloaderService> service = Robolectric.buildService(OBBDownloaderService.class, started).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(ShadowLog.getLogsForTag("DownloaderService").get(0).msg.startsWith("Licence check refused"));
    }

    @Test
    public void presentExpansionFileStartsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The name has the form main.<versionCode>.<applicationId>.obb; for version code 5 it
        // would be main.5.<APPLICATION_ID>.obb.
        File obb = new File(app.getObbDir(), "main." + BuildConfig.VERSION_CODE + "." + BuildConfig.APPLICATION_ID + ".obb");
        obb.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this also checks that no
        // earlier test left the file behind.
        assertTrue(obb.createNewFile());
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        AppStart.idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
