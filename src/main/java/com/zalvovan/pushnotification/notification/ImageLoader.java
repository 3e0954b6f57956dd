/*
 * Loads the big-picture and large-icon bitmaps named in a notification payload, then signals a
 * listener once they are ready. Local file paths are decoded at once on the caller's thread,
 * scaled down by a power-of-two sample size. http(s) addresses are decoded at full size on worker
 * threads. The results are written straight into the payload's bitmap fields, so the listener's
 * code must read them only after onComplete fires.
 */
package com.zalvovan.pushnotification.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalvovan.pushnotification.data.NotificationPayload;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    private final String TAG = "ImageLoader";

    /**
     * A cached pool creates threads on demand, so the coordinating task can block in invokeAll on
     * a pool thread while the download tasks run on other new threads of the same pool without
     * starving it.
     */
    private final ExecutorService imageDownloadThreadPool = Executors.newCachedThreadPool();

    public interface CompleteListener {
        void onComplete();
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, stay at or above 400 by
     * 1000. Example: 1600x4000 gives halves 800 and 2000; size 1 passes, size 2 gives 400 and 1000
     * and passes, size 4 gives 200 and fails, so it returns 4 and the image decodes at 400x1000.
     * For 500x3000, the half height of 250 is below 400 at once, so it returns 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        final int REQUEST_HEIGHT = 400;
        final int REQUEST_WIDTH = 1000;

        if (height > REQUEST_HEIGHT || width > REQUEST_WIDTH) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= REQUEST_HEIGHT
                    && (halfWidth / inSampleSize) >= REQUEST_WIDTH) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns null on any IOException, and BitmapFactory also returns null when the stream is not
     * a decodable image. Connect and read are each limited to 15 seconds, and the image is decoded
     * at its full size with no sampling.
     */
    private Bitmap downloadBitmap(String url) {
        try {
            URL connectUrl = new URL(url);
            URLConnection conn = connectUrl.openConnection();
            conn.setDoInput(true);
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.connect();
            try (InputStream inputStream = conn.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Treats the string as a file path and decodes it twice. The first pass only fills in the
     * dimensions, and the second decodes with the computed sample size. Any exception or
     * undecodable file gives null.
     */
    private Bitmap loadBitmap(String url) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(url, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Both URL fields must be non-null because isEmpty is called on them. "contains" matches the
     * scheme anywhere in the string, so any value without it is handled as a local file path.
     */
    public void setImageBitmap(final NotificationPayload payload, final CompleteListener listener) {
        final ArrayList<Callable<Object>> callableList = new ArrayList<>();

        if (!payload.bigPictureUrl.isEmpty()) {
            if (payload.bigPictureUrl.contains("http://") || payload.bigPictureUrl.contains("https://")) {
                callableList.add(new Callable<Object>() {
                    @Override
                    public Object call() {
                        payload.bigPictureBitmap = downloadBitmap(payload.bigPictureUrl);
                        if (payload.bigPictureBitmap == null) {
                            Log.w(TAG, "BigPictureBitmap download is fail : " + payload.bigPictureUrl);
                        }

                        return this;
                    }
                });
            } else {
                // Local files are decoded synchronously here, so they are already set before any
                // download task starts.
                payload.bigPictureBitmap = loadBitmap(payload.bigPictureUrl);
                if (payload.bigPictureBitmap == null) {
                    Log.w(TAG, "BigPictureBitmap load is fail : " + payload.bigPictureUrl);
                }
            }
        }

        if (!payload.largeIconUrl.isEmpty()) {
            if (payload.largeIconUrl.contains("http://") || payload.largeIconUrl.contains("https://")) {
                callableList.add(new Callable<Object>() {
                    @Override
                    public Object call() {
                        payload.largeIconBitmap = downloadBitmap(payload.largeIconUrl);
                        if (payload.largeIconBitmap == null) {
                            Log.w(TAG, "largeIconBitmap download is fail : " + payload.largeIconUrl);
                        }

                        return this;
                    }
                });
            } else {
                payload.largeIconBitmap = loadBitmap(payload.largeIconUrl);
                if (payload.largeIconBitmap == null) {
                    Log.w(TAG, "largeIconBitmap load is fail : " + payload.largeIconUrl);
                }
            }
        }

        // With no remote images, the listener runs synchronously on the caller's thread. Otherwise
        // it runs later on a pool thread.
        if (callableList.isEmpty()) {
            // nothing to download -> can show notification now.
            listener.onComplete();
        } else {
            imageDownloadThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocks for at most 20 seconds in total. Tasks still running at the
                        // deadline are cancelled, and their payload field keeps whatever it held,
                        // possibly null.
                        imageDownloadThreadPool.invokeAll(callableList, 20000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Called even after a timeout or an interrupt, so the notification is still
                    // shown, possibly without its images.
                    listener.onComplete();
                }
            });
        }
    }
}
