/*
 * Runs HttpHelper's GET, POST and raw-string calls against an in-process HTTP server on a free
 * loopback port, so each test can check both what went over the wire and what the helper returned.
 * The server's one handler records the last request as a single line and answers with whatever
 * status and reply the test last set, so a test sets those fields before calling the helper. A
 * fresh server is started before each test and stopped after it.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Envelope and error handling of HttpHelper against a plain local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private HttpServer server;
    private String base;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile; the
     * defaults give a 200 with a small JSON envelope.
     */
    private volatile int status = 200;
    private volatile String reply = "{\"code\":200,\"message\":\"ok\"}";
    private volatile String lastRequest;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Drains the request body until read returns -1, so a GET logs an empty body.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " vcode=" + exchange.getRequestHeaders().getFirst("vcode")
                    + " body=" + body.toString("UTF-8");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the string length, so non-ASCII replies are
            // not cut short.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void getSendsQueryAndHeadersAndParsesTheEnvelope() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", "7");
        JSONObject json = HttpHelper.getJson(base + "/v1/recipe/get", data, context);
        assertEquals(200, json.getInt("code"));
        // The map becomes the query string, the body stays empty and the helper adds the vcode
        // header itself.
        assertEquals("GET /v1/recipe/get?id=7 vcode=353 body=", lastRequest);
    }

    @Test
    public void postSendsAForm() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("hid", "a1");
        JSONObject json = HttpHelper.postWithParams(base + "/v1/media/like", data, context);
        assertEquals("ok", json.getString("message"));
        assertTrue(lastRequest, lastRequest.startsWith("POST /v1/media/like vcode=353 body=hid=a1"));
    }

    @Test
    public void failuresGiveNullOrEmpty() {
        reply = "not json";
        assertNull(HttpHelper.getJson(base + "/v1/x", null, context));
        status = 500;
        reply = "{\"code\":500}";
        // A 500 status yields null even though the reply body is valid JSON, so the status is what
        // fails the call; getRawString gives an empty string instead of null.
        assertNull(HttpHelper.postWithParams(base + "/v1/x", new HashMap(), context));
        assertEquals("", HttpHelper.getRawString(base + "/v1/x", null, context));
    }
}
