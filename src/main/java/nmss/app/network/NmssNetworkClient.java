/*
 * Makes blocking HTTP calls to one fixed URL. Each request runs on a new thread that the caller
 * joins, and synchronized(this) lets only one request per instance run at a time. postRequest
 * sends a form-encoded body and returns the status code. requestBytes sends a JSON POST, or a GET
 * when the body is null, and returns the body only on status 200. Failures are passed to
 * NmssSa.reportJavaException only when the exception has a cause.
 */
package nmss.app.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import nmss.app.NmssSa;

public class NmssNetworkClient {
    private final String serverUrl;
    private final int timeoutMillis;
    /**
     * Holds the status of the latest request. It is reset to 0 before each request and stays 0
     * when no response is received.
     */
    private int responseCode;

    public NmssNetworkClient(String url, int timeoutmillis) {
        serverUrl = url;
        timeoutMillis = timeoutmillis;
        responseCode = 0;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Waits until the worker thread finishes. The timeout applies to the connect and to each read
     * separately, not to the whole request.
     */
    public int postRequest(final String postdataa) {
        synchronized (this) {
            responseCode = 0;
            // The worker thread keeps network I/O off the caller's thread, which Android forbids
            // on the main thread, while join still makes the caller wait.
            Thread request = new Thread(() -> {
                HttpURLConnection urlConnection  = null;
                try {
                    URL url = new URL(serverUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    urlConnection.setDoOutput(true);
                    urlConnection.setConnectTimeout(timeoutMillis);
                    urlConnection.setReadTimeout(timeoutMillis);
                    urlConnection.connect();

                    try (OutputStream os = urlConnection.getOutputStream()) {
                        // A null body throws NullPointerException here. It has no cause, so
                        // nothing is reported and the method returns 0.
                        byte[] input = postdataa.getBytes("utf-8");
                        os.write(input, 0, input.length);
                        os.flush();
                    }

                    responseCode = urlConnection.getResponseCode();

                } catch (Exception e) {
                    if (e.getCause() != null) {
                        NmssSa.getInstObj().reportJavaException(e.getCause().toString());
                    }
                } finally {
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Exception e) {

                        }
                    }
                }
            });
            request.start();

            try {
                request.join();
            } catch (InterruptedException e) {
                // An interrupt while waiting is rethrown unchecked, whereas requestBytes swallows
                // it.
                throw new RuntimeException(e);
            }
            return responseCode;
        }
    }

    /**
     * Returns the whole response body for status 200. It returns null for any other status,
     * including other 2xx codes such as 204, and for any failure.
     */
    public byte[] requestBytes(final String postdataa) {
        synchronized (this) {
            // 默认返回code 0
            responseCode = 0;

            // Lambdas cannot assign captured locals, so the worker hands its result back through
            // this reference.
            AtomicReference<byte[]> result = new AtomicReference<>(null);
            Thread request = new Thread(() -> {
                HttpURLConnection urlConnection = null;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    URL url = new URL(serverUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(timeoutMillis);
                    urlConnection.setReadTimeout(timeoutMillis);

                    if (postdataa != null) {
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");

                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestMethod("POST");

                        try (OutputStream os = urlConnection.getOutputStream()) {
                            byte[] input = postdataa.getBytes("utf-8");
                            os.write(input, 0, input.length);
                            os.flush();
                        }
                    } else {
                        urlConnection.setRequestMethod("GET");
                    }

                    // For a POST, getOutputStream has already connected and this call does
                    // nothing. It matters only for the GET path.
                    urlConnection.connect();

                    // 读取服务端返回字节数组， 状态code 为 200时
                    responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        try (InputStream is = urlConnection.getInputStream()) {
                            // Reads the body in 64 KB chunks until read returns -1, so body size
                            // is limited only by memory.
                            byte[] buffer = new byte[64 * 1024];
                            int k;
                            while ((k = is.read(buffer)) != -1) {
                                bos.write(buffer, 0, k);
                            }
                        }
                        result.set(bos.toByteArray());
                    } else {
                        result.set(null);
                    }
                } catch (Exception e) {
                    if (e.getCause() != null) {
                        NmssSa.getInstObj().reportJavaException(e.getCause().toString());
                    }
                    result.set(null);
                } finally {
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Exception e) {

                        }
                    }
                }
            });
            request.start();

            try {
                request.join();
            } catch (InterruptedException e) {

            }
            // After an interrupt this may return null even though the worker is still running.
            return result.get();
        }
    }
}
