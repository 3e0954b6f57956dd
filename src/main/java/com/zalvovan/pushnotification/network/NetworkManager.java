/*
 * Single shared entry point for uploads; gzipLogUpload sends an already compressed log body and
 * reduces NetworkExecutor's success or error to one boolean for the caller.
 */
package com.zalvovan.pushnotification.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads through NetworkExecutor; the listener hears on NetworkExecutor's request thread.
 */
public class NetworkManager {
    public interface GzipLogUploadListener {
        void onCompleted(boolean isSuccess);
    }

    private static NetworkManager INSTANCE = null;

    private final NetworkExecutor networkExecutor = new NetworkExecutor();

    private NetworkManager() {}

    public static synchronized NetworkManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NetworkManager();
        }
        return INSTANCE;
    }

    /**
     * POSTs the gzipped body as is.
     */
    public void gzipLogUpload(String url, byte[] gzipBody, final GzipLogUploadListener listener) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        // Tells the server to inflate the body; the caller must have compressed it already.
        header.put("Content-Encoding", "gzip");

        networkExecutor.executeByteArray(url, header, gzipBody, NetworkExecutor.Method.POST, new NetworkExecutor.NetworkListener() {
            @Override
            public void onSuccess(Object responseObj, NetworkExecutor.ResponseType responseType) {
                // Response body and type are ignored, as are the error text and kind below; the
                // listener must not be null.
                listener.onCompleted(true);
            }

            @Override
            public void onError(String error, NetworkError errorType) {
                listener.onCompleted(false);
            }
        });
    }
}
