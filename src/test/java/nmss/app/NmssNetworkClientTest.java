/*
 * Tests NmssNetworkClient against HttpStandIn, a local HTTP server that records each request's
 * method, content type and body and answers with a chosen status and body. postRequest sends form
 * data and returns the status. requestBytes sends a GET without a body or a JSON POST with one,
 * and returns the body only on 200. A refused connection leaves the code at 0.
 */
package nmss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import nmss.app.network.NmssNetworkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class NmssNetworkClientTest {
    @Test
    public void postRequestSendsFormAndReturnsStatus() throws Exception {
        try (HttpStandIn server = new HttpStandIn()) {
            server.status = 202;
            // The value returned is the server's status, 202 here, and not a fixed success value.
            assertEquals(202, new NmssNetworkClient(server.url("/report"), 3000).postRequest("a=1&b=2"));
            assertEquals("POST", server.requests.get(0).method);
            assertEquals("application/x-www-form-urlencoded", server.requests.get(0).contentType);
            assertEquals("a=1&b=2", server.requests.get(0).body);
        }
    }

    @Test
    public void requestBytesReturnsBodyOnlyOn200() throws Exception {
        try (HttpStandIn server = new HttpStandIn()) {
            NmssNetworkClient client = new NmssNetworkClient(server.url("/policy"), 3000);
            server.responseBody = "policy-bytes";
            assertEquals("policy-bytes", new String(client.requestBytes(null), StandardCharsets.UTF_8));
            assertEquals("GET", server.requests.get(0).method);

            client.requestBytes("{\"k\":1}");
            assertEquals("POST", server.requests.get(1).method);
            assertEquals("application/json", server.requests.get(1).contentType);
            assertEquals("{\"k\":1}", server.requests.get(1).body);

            server.status = 404;
            // Any status other than 200 gives null, while getResponseCode still reports it, 404
            // here.
            assertNull(client.requestBytes(null));
            assertEquals(404, client.getResponseCode());
        }
    }

    @Test
    public void refusedConnectionLeavesCodeZero() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the client's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        NmssNetworkClient client = new NmssNetworkClient("http://127.0.0.1:" + closedPort + "/", 3000);
        assertNull(client.requestBytes(null));
        // With no response the code stays 0, and postRequest returns the same 0.
        assertEquals(0, client.getResponseCode());
        assertEquals(0, client.postRequest("a=1"));
    }
}
