/*
 * Starts an HTTP server on a free loopback port as soon as it is constructed, with one handler for
 * every path that records each request before answering it. Tests set status and responseBody,
 * point their client at url(path), then read requests and close the server. The handler runs on
 * the server's threads, so every field it shares with the test thread is a concurrent list or
 * volatile.
 */
package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the log and NMSS servers, on 127.0.0.1 only: records each request (method, headers,
 * body, gunzipped when sent as gzip) and answers with the set status and body.
 */
public final class HttpStandIn implements AutoCloseable {
    public static final class Request {
        public String method;
        public String contentType;
        public String contentEncoding;
        public String body;
    }

    /**
     * Requests are appended from server threads while the test thread reads the list, so a
     * copy-on-write list lets the test iterate it without concurrent-modification errors.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Both answer fields are read anew on every request, so changing them mid-test affects only
     * requests that arrive afterwards.
     */
    public volatile int status = 200;
    public volatile String responseBody = "{}";
    private final HttpServer server;

    public HttpStandIn() throws IOException {
        // Port 0 makes the system pick a free port, which url later reads back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            request.contentEncoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            byte[] raw = exchange.getRequestBody().readAllBytes();
            // Only the exact, case-sensitive value gzip is unpacked; any other encoding is kept as
            // the raw bytes.
            InputStream in = "gzip".equals(request.contentEncoding)
                    ? new GZIPInputStream(new ByteArrayInputStream(raw)) : new ByteArrayInputStream(raw);
            request.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            requests.add(request);
            byte[] answer = responseBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
