/*
 * Gives a Unity game access to the security features by forwarding each call to the shared NmssSa
 * instance. Building a bridge installs a detect callback that turns each detection into a
 * UnitySendMessage call. registerDetectCallback goes through the same setter with a callback the
 * caller supplies.
 */
package nmss.app;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class SecurityUnityBridge {

    public void init(Context context) {
        // The Context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException.
        NmssSa.getInstObj().init((Activity) context, null);
    }
    public void init(Context context, String opts) {
        NmssSa.getInstObj().init((Activity) context, null, opts);
    }

    public SecurityUnityBridge() {
        NmssSa.getInstObj().setDetectCallBack(new NmssSa.DetectCallBack() {
            @Override
            public void onDetectNotify(int nDetect, String szParam) {
                try
                {
                    // Looking UnityPlayer up by reflection avoids a compile-time dependency on
                    // Unity. If the class or method is missing, the exception is swallowed and the
                    // detection is dropped.
                    Class<?> classObj = Class.forName("com.unity3d.player.UnityPlayer");
                    Method methodObj  = classObj.getMethod("UnitySendMessage", String.class, String.class, String.class);

                    // UnitySendMessage takes only strings, so the detection code and its parameter
                    // are packed into one JSON object string.
                    JSONObject obj = new JSONObject();
                    obj.put("iilliiIiiIli", nDetect);
                    obj.put("iiiliiIiiIli", szParam);

                    // Arguments are the target GameObject, the method to call on it, and the JSON
                    // message. A null receiver works because UnitySendMessage is static.
                    methodObj.invoke(null, "SecurityAndroidCallback", "iiiliIIiiIli", obj.toString());
                }
                catch (Exception e)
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
    public void registerDetectCallback(NmssSa.DetectCallBack detectCallBack) {
        NmssSa.getInstObj().setDetectCallBack(detectCallBack);
    }
    public void setMessageBoxOff() { NmssSa.getInstObj().SetMessageBoxOff(); }
    public void setCustomMsg(String szMsg,String szTitle) { NmssSa.getInstObj().SetCustomMsg(szMsg, szTitle); }
}
