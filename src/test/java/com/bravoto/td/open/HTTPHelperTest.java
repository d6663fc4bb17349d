/*
 * Runs an HttpServer on a free loopback port and calls HTTPHelper against it. /rpc doubles a
 * posted JSON number, /moved redirects to /rpc, /broken always answers 500, and /item echoes the
 * method and body. The tests cover posting JSON and following a redirect, failure as null or as an
 * exception, and simpleInvoke's code and body.
 */
package com.bravoto.td.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HTTPHelperTest {
    private HttpServer mServer;
    private String mBase;

    private static void answer(HttpExchange exchange, int code, String body, boolean chunked) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        // sendResponseHeaders takes 0 for a chunked body, -1 for no body, and otherwise the exact
        // byte count; an empty reply needs -1 because 0 would mean chunked.
        exchange.sendResponseHeaders(code, chunked ? 0 : data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is then read back to build mBase.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        // doubles the posted "n"
        mServer.createContext("/rpc", exchange -> {
            try {
                JSONObject in = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer(exchange, 200, "{\"double\":" + 2 * in.getInt("n") + "}", false);
            } catch (JSONException e) {
                // A body that is not JSON, or has no int "n", gets a 400 with no body.
                answer(exchange, 400, "", false);
            }
        });
        mServer.createContext("/moved", exchange -> {
            // Location points back at /rpc on this server, so following the redirect reaches the
            // doubling endpoint.
            exchange.getResponseHeaders().add("Location", mBase + "/rpc");
            answer(exchange, 302, "", false);
        });
        mServer.createContext("/broken", exchange -> answer(exchange, 500, "", false));
        // answers with the method and what was sent, chunked for GET
        mServer.createContext("/item", exchange -> {
            String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // GET replies are chunked, so the client must also read a body that arrives without a
            // Content-Length.
            answer(exchange, 200, exchange.getRequestMethod() + " " + sent, exchange.getRequestMethod().equals("GET"));
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void postJSONReturnsTheAnswerAndFollowsRedirects() throws Exception {
        JSONObject request = new JSONObject().put("n", 21);
        // 21 doubled gives 42, both directly and through the 302 from /moved.
        assertEquals(42, HTTPHelper.postJSON(new URL(mBase + "/rpc"), request).getInt("double"));
        assertEquals(42, HTTPHelper.postJSON(new URL(mBase + "/moved"), request).getInt("double"));

        assertNull(HTTPHelper.postJSON(new URL(mBase + "/broken"), request));
        try {
            // On the same 500, post throws, with a message starting "BAD RPC", whereas postJSON
            // returns null.
            HTTPHelper.post(new URL(mBase + "/broken"), "application/json", new byte[0], -1, null, -1);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("BAD RPC"));
        }
    }

    @Test
    public void simpleInvokeReturnsCodeAndBody() throws Exception {
        HTTPHelper.SimpleHTTPResult get = HTTPHelper.simpleInvoke("GET", mBase + "/item", null, null);
        assertEquals(200, get.code);
        // A GET with no body echoes as "GET " with its trailing space.
        assertEquals("GET ", new String(get.data, StandardCharsets.UTF_8));

        HTTPHelper.SimpleHTTPResult put = HTTPHelper.simpleInvoke("PUT", mBase + "/item", "text/plain", "tower".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.code);
        assertEquals("PUT tower", new String(put.data, StandardCharsets.UTF_8));

        HTTPHelper.SimpleHTTPResult missing = HTTPHelper.simpleInvoke("GET", mBase + "/nothing", null, null);
        assertEquals(404, missing.code);
        // A 404 still returns its code, with null data.
        assertNull(missing.data);
    }
}
