package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Play in-app review manager: the request always succeeds, and launching the
 * flow records that it was shown (the Play Store's review card is not here).
 */
public class ReviewManager {
    private static int flowsShown = 0;

    ReviewManager() {}

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    /**
     * Always counts a flow; the real one may show nothing and never says whether it did.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            flowsShown++;
        }
        Log.i("ReviewManager", "In-app review flow shown over " + activity.getClass().getSimpleName());
        return Tasks.forResult(null);
    }

    /** For tests only: how many review flows were shown. */
    public static synchronized int getFlowsShown() {
        return flowsShown;
    }
}
