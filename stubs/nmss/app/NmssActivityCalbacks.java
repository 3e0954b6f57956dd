package nmss.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Stand-in for the anti-cheat SDK's activity callbacks: tells NmssSa which activity is current. */
public class NmssActivityCalbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        NmssSa.getInstObj().setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        NmssSa.getInstObj().clearCurrentActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
