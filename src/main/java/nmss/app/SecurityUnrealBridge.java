/*
 * Gives an Unreal game access to the security features by forwarding each call to the shared
 * NmssSa instance. Building a bridge installs a detect callback that hands every detection to the
 * native method iiiliIIiiIli.
 */
package nmss.app;

import android.app.Activity;

public class SecurityUnrealBridge {

    public void init(Activity activity) {
        NmssSa.getInstObj().init(activity, null);
    }
    /**
     * The licence string is passed on as the third argument of init.
     */
    public void init(Activity activity, String szLicense) {
        NmssSa.getInstObj().init(activity, null,szLicense);
    }

    public SecurityUnrealBridge() {
        NmssSa.getInstObj().setDetectCallBack(new NmssSa.DetectCallBack() {
            @Override
            public void onDetectNotify(int nDetect, String szParam) {
                try
                {
                    // If no native library providing this method is loaded, UnsatisfiedLinkError
                    // is caught and that detection is silently dropped.
                    iiiliIIiiIli(nDetect, szParam);
                }
                catch (UnsatisfiedLinkError e)
                {

                }
            }
        });
    }

    public void run(String szCertValue) {
        NmssSa.getInstObj().run(szCertValue);
    }
    public String getCertValue(String szkey) {
        return NmssSa.getInstObj().getCertValue(szkey);
    }
    public String getVersion() {
        return NmssSa.getInstObj().getVersion();
    }
    public void detectApkIntgError(boolean isNotMatchSign, boolean isInvalidSignCert) {
        NmssSa.getInstObj().detectApkIntgError(isNotMatchSign, isInvalidSignCert);
    }
    public void setMessageBoxOff() { NmssSa.getInstObj().SetMessageBoxOff(); }
    public void setCustomMsg(String szMsg, String szTitle) { NmssSa.getInstObj().SetCustomMsg(szMsg, szTitle); }

    private static native void iiiliIIiiIli(int nDetect, String szParam);
}
