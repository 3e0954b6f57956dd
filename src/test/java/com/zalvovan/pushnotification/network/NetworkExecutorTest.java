/*
 * Checks NetworkExecutor and NetworkManager against HttpStandIn, a local server whose requests
 * list records each request's method, body and content type and whose status and response body can
 * be set. listener() turns the two NetworkListener callbacks into strings in outcomes: "success
 * <response>" or "<error kind> <message>". Requests finish asynchronously, so tests await an
 * outcome before reading what the server saw; a URL with the wrong scheme is the exception and is
 * reported at once.
 */
package com.zalvovan.pushnotification.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppStart;
import testsupport.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkExecutorTest {
    /**
     * Copy-on-write so the test thread can read it while listener callbacks append.
     */
    private final List<String> outcomes = new CopyOnWriteArrayList<>();

    private NetworkExecutor.NetworkListener listener() {
        return new NetworkExecutor.NetworkListener() {
            @Override
            public void onSuccess(Object responseObj, NetworkExecutor.ResponseType responseType) {
                outcomes.add("success " + responseObj);
            }

            @Override
            public void onError(String error, NetworkError errorType) {
                outcomes.add(errorType + " " + error);
            }
        };
    }

    @Test
    public void gzipLogUploadPostsTheBody() throws Exception {
        try (HttpStandIn server = new HttpStandIn()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the gzip stream before toByteArray writes the trailer; without it the upload
            // would carry an incomplete stream.
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write("body={\"a\":1}".getBytes(StandardCharsets.UTF_8));
            }
            List<Boolean> completed = new CopyOnWriteArrayList<>();
            // The completion callback reports true once. The server's recorded body equals the
            // uncompressed text, sent as a POST with the form content type.
            NetworkManager.getInstance().gzipLogUpload(server.url("/log"), bytes.toByteArray(), completed::add);
            AppStart.await(() -> !completed.isEmpty());

            assertEquals(List.of(true), completed);
            HttpStandIn.Request request = server.requests.get(0);
            assertEquals("POST", request.method);
            assertEquals("body={\"a\":1}", request.body);
            assertEquals("application/x-www-form-urlencoded", request.contentType);
        }
    }

    @Test
    public void keyValueParamsAreUrlEncoded() throws Exception {
        try (HttpStandIn server = new HttpStandIn()) {
            new NetworkExecutor().executeKeyValue(server.url("/form"), null, Map.of("note", "a b&c=d"),
                    NetworkExecutor.Method.POST, listener());
            AppStart.await(() -> outcomes.size() == 1);
            // Form encoding turns the space into +, & into %26 and = into %3D, so the value cannot
            // split into extra parameters.
            assertEquals("note=a+b%26c%3Dd", server.requests.get(0).body);
        }
    }

    @Test
    public void errorsAreReportedByKind() throws Exception {
        NetworkExecutor executor = new NetworkExecutor();
        // The ftp scheme is rejected synchronously with an empty message, hence the trailing
        // space.
        executor.executeString("ftp://example", null, "", NetworkExecutor.Method.GET, listener());
        assertEquals(List.of("URL_IS_WRONG "), outcomes);

        int closedPort;
        // Binding port 0 picks a free port; closing the socket at once leaves nothing listening
        // there, so the connect fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        executor.executeString("http://127.0.0.1:" + closedPort + "/", null, "", NetworkExecutor.Method.GET, listener());
        AppStart.await(() -> outcomes.size() == 2);
        assertTrue(outcomes.get(1), outcomes.get(1).startsWith("NETWORK_CONNECTION_EXCEPTION"));

        try (HttpStandIn server = new HttpStandIn()) {
            server.status = 500;
            server.responseBody = "server broke\nsecond line";
            executor.executeString(server.url("/"), null, "x=1", NetworkExecutor.Method.POST, listener());
            AppStart.await(() -> outcomes.size() == 3);
            // A 500 answer is reported as UNSUPPORTED_EXCEPTION with only the first line of the
            // response body.
            assertEquals("UNSUPPORTED_EXCEPTION server broke", outcomes.get(2));
        }
    }
}
