/*
 * Shows a text message in a window added straight to the activity's WindowManager, placed and
 * animated like a system toast. show turns the duration code into milliseconds and queues a job on
 * the shared ToastQueue background thread. That job posts the add to the main thread, sleeps for
 * the duration, then posts the removal. The queue thread runs one job at a time and each job
 * sleeps through its display time, so queued toasts appear one after another. The queue refuses
 * new jobs while five are waiting.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.widget.ToastView;

public class CustomToast {

    private static final String TAG = "h6.d";
    private final Activity activity;
    private final int duration;
    /**
     * Bound to the main looper, so window changes run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final View view;
    /**
     * Set from the id the queue returns; stays -1 when show is refused.
     */
    private int toastId = -1;

    private CustomToast(Activity activity, CharSequence str, int i) {
        this.activity = activity;
        this.duration = i;
        this.windowManager = (WindowManager) activity.getSystemService("window");
        this.view = createTextView(activity, str);
        this.params = createLayoutParams();
    }

    private void showView() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing first avoids adding a view that already has a parent, which the window
                // manager rejects.
                if (CustomToast.this.view.getParent() != null) {
                    CustomToast.this.windowManager.removeView(CustomToast.this.view);
                }
                try {
                    CustomToast.this.windowManager.addView(CustomToast.this.view, CustomToast.this.params);
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void hideView() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (CustomToast.this.view.getParent() != null) {
                    // removeViewImmediate detaches at once, so a later show of the same view finds
                    // no parent.
                    CustomToast.this.windowManager.removeViewImmediate(CustomToast.this.view);
                }
            }
        });
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Bottom-centered and resolved for right-to-left layouts; y lifts it 64 dp off the bottom
        // edge, e.g. 176 px at density 2.75.
        layoutParams.gravity = Gravity.getAbsoluteGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, this.activity.getResources().getConfiguration().getLayoutDirection());
        layoutParams.y = dpToPx(this.activity, 64.0f);
        // -2 is WRAP_CONTENT for both sides, and format -3 is PixelFormat.TRANSLUCENT.
        layoutParams.height = -2;
        layoutParams.width = -2;
        layoutParams.format = -3;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            layoutParams.setFitInsetsIgnoringVisibility(true);
        }
        // Not touchable and not focusable, so touches and key events reach the activity
        // underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return layoutParams;
    }

    private View createTextView(Context activity, CharSequence str) {
        ToastView textView = new ToastView(activity);
        textView.setText(str);
        return textView;
    }

    private int dpToPx(Context context, float f) {
        // Rounds to the nearest pixel, e.g. 64 dp at density 1.5 gives 96.
        return Math.round(f * context.getResources().getDisplayMetrics().density);
    }

    public static CustomToast makeText(Activity context, CharSequence str, int i) {
        return new CustomToast(context, str, i);
    }

    public void show() {
        int leftDuration;
        // 0 and 1 follow Toast.LENGTH_SHORT and LENGTH_LONG.
        switch (this.duration) {
            case 0:
                leftDuration = 2000;
                break;
            case 1:
                leftDuration = 3500;
                break;
            default:
                // Any other value is taken as a duration in milliseconds.
                leftDuration = this.duration;
                break;
        }
        final int leftDurationMs = leftDuration;
        int requestShow = ToastQueue.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    CustomToast.this.showView();
                    // Sleeping blocks the queue thread, which holds back the next queued toast
                    // until this one's removal has been posted.
                    Thread.sleep(leftDurationMs);
                    CustomToast.this.hideView();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // -1 means the queue was full and nothing will be shown.
        if (requestShow != -1) {
            this.toastId = requestShow;
        }
    }

    private static class ToastQueue {
        private final HandlerThread thread;
        private final Handler h;
        private int nextId = 1;
        private final Object lock = new Object();
        private int queuedCount = 0;

        private abstract static class Holder {
            /**
             * The holder class defers building the queue and starting its thread until first use,
             * and class initialization yields one shared instance.
             */
            static final ToastQueue INSTANCE = new ToastQueue();
        }

        public static ToastQueue getInstance() {
            return Holder.INSTANCE;
        }

        private ToastQueue() {
            HandlerThread handlerThread = new HandlerThread("ToastHandlerThread");
            this.thread = handlerThread;
            handlerThread.start();
            this.h = new Handler(this.thread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // Counted down before the job runs, so the count covers jobs still waiting,
                    // not the one on screen.
                    ToastQueue.this.decrementCount();
                    ((Runnable) message.obj).run();
                }
            };
        }

        private void incrementCount() {
            synchronized (this.lock) {
                this.queuedCount++;
            }
        }

        private void decrementCount() {
            synchronized (this.lock) {
                this.queuedCount--;
            }
        }

        public int enqueue(Runnable r) {
            // With five jobs waiting, the next call returns -1; the toast now showing is not
            // counted.
            if (this.queuedCount >= 5) {
                Log.w(TAG, "Already queued " + this.queuedCount + " toasts. Not showing more.");
                return -1;
            }
            Message message = this.h.obtainMessage();
            // Ids start at 1 and rise by one for each accepted job; a refused call uses no id.
            message.what = this.nextId;
            message.obj = r;
            this.h.sendMessage(message);
            incrementCount();
            int i = this.nextId;
            this.nextId = i + 1;
            return i;
        }
    }
}
