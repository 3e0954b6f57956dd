/*
 * Checks how detections from NmssSa reach the user and the engines. The provider started by
 * AppStart shows an alert on the resumed activity. SecurityUnrealBridge forwards detect codes to
 * its native method and controls the alert's text and whether it shows. SecurityUnityBridge sends
 * detections as a logged UnitySendMessage unless a callback of its own is registered. setUp clears
 * the NmssSa singleton's message settings and activity before each launch, because the singleton
 * outlives a test.
 */
package nmss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.evrivel.unreal.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppStart;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NmssBridgesTest.ShadowSecurityUnrealBridge.class)
public class NmssBridgesTest {
    /** Records what reaches the engine's native detect callback. */
    @Implements(SecurityUnrealBridge.class)
    public static class ShadowSecurityUnrealBridge {
        /**
         * Static so the test can read what the static native method received; cleared in setUp.
         */
        static final List<Integer> nativeCodes = new ArrayList<>();

        @Implementation
        protected static void iiiliIIiiIli(int code, String param) {
            nativeCodes.add(code);
        }
    }

    private GameActivity activity;

    @Before
    public void setUp() {
        NmssSa sa = NmssSa.getInstObj();
        AppStart.setField(NmssSa.class, sa, "messageBoxOff", false);
        AppStart.setField(NmssSa.class, sa, "customMessage", null);
        AppStart.setField(NmssSa.class, sa, "customTitle", null);
        // Clearing currentActivity makes the first test prove that the provider's lifecycle
        // callbacks set it when GameActivity resumes.
        AppStart.setField(NmssSa.class, sa, "currentActivity", null);
        ShadowSecurityUnrealBridge.nativeCodes.clear();
        activity = AppStart.launch();
    }

    private AlertDialog latestAlert() {
        // Alerts are shown through the main looper, so it is idled before the latest dialog is
        // read.
        AppStart.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void providerAtStartShowsDetectionsOnResumedActivity() {
        // The first flag reports the signature mismatch, which the alert shows with code 1001; the
        // second, for the invalid certificate, is off here.
        NmssSa.getInstObj().detectApkIntgError(true, false);
        // No activity was set but by the provider's callbacks when GameActivity resumed.
        AlertDialog alert = latestAlert();
        assertTrue(alert.isShowing());
        assertEquals("Security warning", shadowOf(alert).getTitle().toString());
        assertEquals("The APK signature does not match (1001)", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void unrealBridgeReportsToNativeAndControlsTheAlert() {
        SecurityUnrealBridge bridge = new SecurityUnrealBridge();
        bridge.init(activity, "licence-key");
        bridge.detectApkIntgError(true, true);
        // init itself reports DETECT_LICENSE_REFUSED; then true, true reports the signature
        // mismatch and the invalid certificate, in that order.
        assertEquals(List.of(NmssSa.DETECT_LICENSE_REFUSED, NmssSa.DETECT_APK_SIGN_NOT_MATCH, NmssSa.DETECT_APK_INVALID_SIGN_CERT),
                ShadowSecurityUnrealBridge.nativeCodes);
        assertNull(bridge.getCertValue("key"));
        assertFalse(bridge.getVersion().isEmpty());

        // The message comes first and the title second, as the asserts below show.
        bridge.setCustomMsg("Please reinstall", "Tampered");
        bridge.detectApkIntgError(true, false);
        AlertDialog alert = latestAlert();
        assertEquals("Tampered", shadowOf(alert).getTitle().toString());
        assertEquals("Please reinstall", shadowOf(alert).getMessage().toString());

        bridge.setMessageBoxOff();
        bridge.detectApkIntgError(true, false);
        // With the message box off no new dialog appears, yet native still hears of it: 5 codes in
        // all, 3 from the first calls plus one for each of the two later detections.
        assertSame(alert, latestAlert());
        assertEquals(5, ShadowSecurityUnrealBridge.nativeCodes.size());
    }

    @Test
    public void unityBridgeSendsDetectionsToUnity() {
        SecurityUnityBridge bridge = new SecurityUnityBridge();
        bridge.setMessageBoxOff();
        bridge.detectApkIntgError(false, true);
        // The detection goes to Unity as a UnitySendMessage logged under the UnityPlayer tag,
        // carrying code 1002 and its text as JSON.
        assertEquals("UnitySendMessage(SecurityAndroidCallback, iiiliIIiiIli, {\"iilliiIiiIli\":1002,\"iiiliiIiiIli\":\"The APK signing certificate is invalid\"})",
                ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);

        List<Integer> own = new ArrayList<>();
        bridge.registerDetectCallback((code, param) -> own.add(code));
        bridge.detectApkIntgError(true, false);
        assertEquals(List.of(NmssSa.DETECT_APK_SIGN_NOT_MATCH), own);
        // Once a callback is registered it receives the code instead, and no second Unity message
        // is logged.
        assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").size());
    }
}
