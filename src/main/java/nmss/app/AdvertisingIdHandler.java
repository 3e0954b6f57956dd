/*
 * Looks up the device advertising ID each time a message reaches this handler, on the thread that
 * owns the given Looper, and reports the ID and limit-ad-tracking flag to the callback.
 */
package nmss.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class AdvertisingIdHandler extends Handler {

    Context context;
    AdvertisingIdCallback callback;

    public interface AdvertisingIdCallback {
        void onReceived(String id, boolean isLimitAdTrackingEnabled);
    }

    public AdvertisingIdHandler(Looper looper, Context context, AdvertisingIdCallback cb) {
        super(looper);
        this.context = context;
        callback = cb;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // This is a blocking lookup that throws if run on the main thread, so the Looper
            // should belong to a background thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if(callback != null) {
                callback.onReceived(info.getId(), info.isLimitAdTrackingEnabled());
            }
        } catch (Exception e) {
            // On any failure a non-null callback still gets exactly one call, with a null ID and
            // false.
            e.printStackTrace();
            if(callback != null) {
                callback.onReceived(null, false);
            }
        }
    }
}
