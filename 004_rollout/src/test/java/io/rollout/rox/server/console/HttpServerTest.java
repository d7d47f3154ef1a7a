/*
 * Starts an HttpServer on a free port before each test, stops it after, and sends GET requests
 * with console action queries, checking status and body. Set, reset and resetAll with their
 * parameters get 200 with an empty body. A missing parameter, a blank value, a differently cased
 * action or an empty query gets 400 with the matching RemoteApi message, or with no body for the
 * empty query.
 */
package io.rollout.rox.server.console;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpServerTest {
    private HttpServer server;
    private int port;

    @Before
    public void start() throws IOException {
        // Binding port 0 makes the system pick a free port; the socket is closed so the HttpServer
        // can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new HttpServer(port);
        server.start();
    }

    @After
    public void stop() throws IOException {
        server.stop();
    }

    private String get(String query) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + "/" + query).openConnection();
        int status = con.getResponseCode();
        // For statuses of 400 and above, HttpURLConnection's getInputStream throws, so the body
        // comes from getErrorStream, which can be null when no body was sent.
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        // The result is the status, a space and the body, so an empty 200 answer reads "200 ".
        return status + " " + new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void answersConsoleActions() throws IOException {
        assertEquals("200 ", get("?action=set&flag=demo.enabled&value=true"));
        assertEquals("200 ", get("?action=reset&flag=demo.enabled"));
        assertEquals("200 ", get("?action=resetAll"));
    }

    @Test
    public void rejectsIncompleteOrUnknownActions() throws IOException {
        assertEquals("400 " + RemoteApi.FLAG_NAME_IS_MISSING_ERR, get("?action=set&value=true"));
        // "%20" decodes to a single space, and the server treats that blank value as missing.
        assertEquals("400 " + RemoteApi.FLAG_VALUE_IS_MISSING_ERR, get("?action=set&flag=demo.enabled&value=%20"));
        assertEquals("400 " + RemoteApi.FLAG_NAME_IS_MISSING_ERR, get("?action=reset"));
        // "Set" differs only in case from "set" and is rejected, so action names are matched
        // case-sensitively.
        assertEquals("400 " + RemoteApi.UNKNOWN_ACTION_ERR, get("?action=Set&flag=demo.enabled&value=true"));
        assertEquals("400 ", get(""));
    }
}
