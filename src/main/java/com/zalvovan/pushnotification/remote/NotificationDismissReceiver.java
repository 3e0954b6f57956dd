/*
 * Turns the dismissal of a remote notification into one DISMISS push log, taking game code, push
 * id and A/B test value from the delete intent's extras.
 */
package com.zalvovan.pushnotification.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.pushnotification.log.PushLogSender;
import com.zalvovan.pushnotification.util.Utils;

import java.util.ArrayList;

/**
 * Receives a remote notification's delete intent and sends its DISMISS log.
 */
public class NotificationDismissReceiver extends BroadcastReceiver {
    public static final String ACTION_DISMISS = "com.zalvovan.pushnotification.action.DISMISS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_DISMISS.equals(intent.getAction())) {
            return;
        }

        // The log takes a list of event tags; a dismissal sends just one.
        ArrayList<String> tags = new ArrayList<>();
        tags.add(PushLogSender.EVENT_TYPE_DISMISS);
        new PushLogSender().sendLog(tags,
                Utils.optString(intent.getStringExtra("gameCode")),
                Utils.optString(intent.getStringExtra("pushId")),
                Utils.optString(intent.getStringExtra("abTest")));
    }
}
