/*
 * Sends real requests through RequestManager and checks both what goes out and what comes back.
 * Each test subclasses a request anonymously, either to capture the URL in onHttpRequestStart or
 * to redirect getRequestUrl. The callback stores the response in an AtomicReference, and await
 * polls until that reference is set. The query is parsed back into a map, with values URL-decoded,
 * for the assertions. The failure cases use a throwaway local HttpServer, a port with no listener
 * and the backend on port 18080, and check ret -1 plus the errorCode of each kind of bad answer.
 */
package com.tencent.ysdk.shell.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.shell.framework.ChannelManager;
import com.tencent.ysdk.shell.framework.SdkTestBase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.update.UpdateConfRequest;
import app.update.UpdateConfResponse;
import app.update.UpdateConfig;
import config.PullConfigRequest;
import config.PullConfigResponse;

public class RequestTest extends SdkTestBase {

    @Test
    public void pullConfigRoundTripSignsTheRequestAndParsesTheReply() throws Exception {
        startGame();
        AtomicReference<URL> sent = new AtomicReference<>();
        AtomicReference<PullConfigResponse> got = new AtomicReference<>();
        // The response arrives on another thread, so it is handed over through the AtomicReference
        // that await polls.
        ResponseCallback<PullConfigResponse> callback = got::set;
        RequestManager.getInstance().send(new PullConfigRequest(callback) {
            @Override
            public void onHttpRequestStart(HttpURLConnection connection) {
                sent.set(connection.getURL());
            }
        });
        assertTrue(await(() -> got.get() != null));

        assertEquals(0, got.get().ret);
        assertEquals("true", got.get().getSdkConf().optString("YSDK_MSG_BOX_SWITCH"));
        assertEquals("/conf/get_conf", sent.get().getPath());
        // The decoded query of the URL the request really opened, not of one rebuilt here.
        Map<String, String> q = query(sent.get());
        assertEquals("1101234567", q.get("openappid"));
        assertEquals("1101234567", q.get("appid"));
        assertEquals("1.8.20", q.get("version"));
        String timestamp = q.get("timestamp");
        // The timestamp is in milliseconds; being within a minute of now proves the request built
        // it when sent.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) < 60_000);
        // sig is the MD5 of timestamp, app id, openid and version joined, as 32 hex digits; %032x
        // keeps any leading zeros that BigInteger would drop.
        assertEquals(String.format("%032x", new BigInteger(1, md5(timestamp + "1101234567" + q.get("openid") + "1.8.20"))),
                q.get("sig"));
        assertEquals("default", q.get("sk"));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The MD5 of the timestamp is 16 bytes, so sf is AES-128/ECB under a key both sides derive
        // from the sent timestamp.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(timestamp), "AES"));
        String device = new String(aes.doFinal(unhex(q.get("sf"))), StandardCharsets.UTF_8);
        // The decrypted device info must be lowercase key=value pairs joined by '&' and include
        // qimei36; on failure the text itself is shown.
        assertTrue(device, device.matches("[a-z_0-9]+=[^&]*(&[a-z_0-9]+=[^&]*)*") && device.contains("qimei36="));
    }

    @Test
    public void updateConfValuesReachTheServerAsTheGameGaveThem() {
        startGame();
        UpdateConfig config = new UpdateConfig();
        config.appId = "1101234567";
        config.productModel = "Pixel 7 Pro";
        config.appVersionName = "2.1.0+5";
        // The APK's channel is its own text, which may hold reserved characters too.
        ReflectionHelpers.setField(ChannelManager.getInstance(), "apkChannelId", "ch 1&x");
        AtomicReference<URL> sent = new AtomicReference<>();
        AtomicReference<UpdateConfResponse> got = new AtomicReference<>();
        ResponseCallback<UpdateConfResponse> callback = got::set;
        RequestManager.getInstance().send(new UpdateConfRequest(config, callback) {
            @Override
            public void onHttpRequestStart(HttpURLConnection connection) {
                sent.set(connection.getURL());
            }
        });
        assertTrue(await(() -> got.get() != null));
        assertEquals(0, got.get().ret);
        assertEquals("Pixel 7 Pro", query(sent.get()).get("productModel"));
        // URLDecoder turns '+' into a space, so "2.1.0+5" only comes back unchanged if the request
        // sent '+' as %2B.
        assertEquals("2.1.0+5", query(sent.get()).get("appVersionName"));
        // An unencoded '&' would split the pair and leave "ch 1", and the space must also survive
        // encoding.
        assertEquals("ch 1&x", query(sent.get()).get("source_channel"));
    }

    @Test
    public void badAnswersFailWithTheCodesBaseRequestDefines() throws Exception {
        startGame();
        // Port 0 takes any free port; the server answers each path below with its own kind of bad
        // reply.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/html") ? "<html>busy</html>" : path.equals("/noret") ? "{\"msg\":\"ok\"}"
                    : path.equals("/empty") ? "" : "{\"ret\":0}").getBytes(StandardCharsets.UTF_8);
            // Length -1 sends headers with no body, which gives the empty-answer case.
            exchange.sendResponseHeaders(path.equals("/status500") ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int closedPort;
        // The socket closes at the end of the try, leaving a port where nothing listens, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Both an HTML body and JSON without ret count as an unparsable answer (100104),
            // unlike an empty body (100103).
            assertFailure(base + "/html", 100104);
            assertFailure(base + "/noret", 100104);
            assertFailure(base + "/empty", 100103);
            assertFailure(base + "/status500", 100102);
            assertFailure("http://127.0.0.1:" + closedPort + "/conf/get_conf", 100000);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theBackendsUnknownPathsAndFailedHandlersTakeTheHttpFailurePath() {
        startGame();
        // The backend replies 404 to a path with no handler, and 500 when a handler throws, as the
        // stat report does when it parses an empty body; both map to 100102.
        assertFailure("http://127.0.0.1:18080/no/such/path", 100102);
        // A stat report without a body makes the handler fail.
        assertFailure("http://127.0.0.1:18080/stat/report", 100102);
    }

    private void assertFailure(String url, int errorCode) {
        AtomicReference<PullConfigResponse> got = new AtomicReference<>();
        ResponseCallback<PullConfigResponse> callback = got::set;
        RequestManager.getInstance().send(new PullConfigRequest(callback) {
            @Override
            protected String getRequestUrl() {
                return url;
            }
        });
        assertTrue(url, await(() -> got.get() != null));
        // The URL is the assertion message, so a failure shows which case broke.
        assertEquals(url, -1, got.get().ret);
        assertEquals(url, errorCode, got.get().errorCode);
    }

    /** First value of each key, decoded. */
    private static Map<String, String> query(URL url) {
        // Later duplicates of a key are ignored by putIfAbsent, and a pair with no '=' or an empty
        // key (eq <= 0) is skipped.
        Map<String, String> q = new HashMap<>();
        for (String pair : url.getQuery().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static byte[] md5(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] unhex(String hex) {
        // Two hex digits make each byte; with an odd length the last digit is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
