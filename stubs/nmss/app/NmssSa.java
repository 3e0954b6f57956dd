package nmss.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.HandlerThread;
import android.util.Log;

/**
 * Stand-in for the anti-cheat SDK's engine: its core runs natively and can't be had. The licence
 * check always refuses and is reported to the detect callback, so the engine never runs. Each
 * detection goes to the callback and, unless turned off, shows an alert on the current activity.
 */
public class NmssSa {
    public interface DetectCallBack {
        void onDetectNotify(int nDetect, String szParam);
    }

    /** The stand-in's detection codes. */
    public static final int DETECT_LICENSE_REFUSED = 1000;
    public static final int DETECT_APK_SIGN_NOT_MATCH = 1001;
    public static final int DETECT_APK_INVALID_SIGN_CERT = 1002;

    private static final String TAG = "NmssSa";
    private static final NmssSa instance = new NmssSa();

    private DetectCallBack detectCallBack = null;
    private Activity currentActivity = null;
    private boolean messageBoxOff = false;
    private String customMessage = null;
    private String customTitle = null;
    private volatile String advertisingId = null;

    private NmssSa() {}

    public static NmssSa getInstObj() {
        return instance;
    }

    public void init(Activity activity, DetectCallBack callBack) {
        init(activity, callBack, null);
    }

    /** A null callback keeps the one already set. */
    public void init(Activity activity, DetectCallBack callBack, String options) {
        if (callBack != null) {
            setDetectCallBack(callBack);
        }
        synchronized (this) {
            if (currentActivity == null) {
                currentActivity = activity;
            }
        }

        final HandlerThread thread = new HandlerThread("NmssAdvertisingId");
        thread.start();
        new AdvertisingIdHandler(thread.getLooper(), activity.getApplicationContext(),
                new AdvertisingIdHandler.AdvertisingIdCallback() {
                    @Override
                    public void onReceived(String id, boolean isLimitAdTrackingEnabled) {
                        advertisingId = id;
                        thread.quitSafely();
                    }
                }).sendEmptyMessage(0);

        detect(DETECT_LICENSE_REFUSED, "The licence was refused");
    }

    public synchronized void setDetectCallBack(DetectCallBack callBack) {
        detectCallBack = callBack;
    }

    synchronized void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    synchronized void clearCurrentActivity(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void run(String szCertValue) {
        Log.w(TAG, "Not licensed: the engine does not run");
    }

    /** Nothing while unlicensed. */
    public String getCertValue(String szKey) {
        return null;
    }

    public String getVersion() {
        return "stand-in-1.0";
    }

    public void detectApkIntgError(boolean isNotMatchSign, boolean isInvalidSignCert) {
        if (isNotMatchSign) {
            detect(DETECT_APK_SIGN_NOT_MATCH, "The APK signature does not match");
        }
        if (isInvalidSignCert) {
            detect(DETECT_APK_INVALID_SIGN_CERT, "The APK signing certificate is invalid");
        }
    }

    public synchronized void SetMessageBoxOff() {
        messageBoxOff = true;
    }

    public synchronized void SetCustomMsg(String szMsg, String szTitle) {
        customMessage = szMsg;
        customTitle = szTitle;
    }

    public void reportJavaException(String szException) {
        Log.e(TAG, "Java exception: " + szException);
    }

    private void detect(final int code, final String param) {
        DetectCallBack callBack;
        final Activity activity;
        final String title;
        final String message;
        synchronized (this) {
            callBack = detectCallBack;
            activity = messageBoxOff ? null : currentActivity;
            title = (customTitle != null) ? customTitle : "Security warning";
            message = (customMessage != null) ? customMessage : param + " (" + code + ")";
        }
        Log.w(TAG, "Detected " + code + ": " + param);
        if (callBack != null) {
            callBack.onDetectNotify(code, param);
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            });
        }
    }
}
