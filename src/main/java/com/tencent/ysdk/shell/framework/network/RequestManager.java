/*
 * Posts each BaseRequest to one Handler on ThreadManager looper 2, so requests run one at a time
 * in post order and the caller never blocks. execute() records the start time, opens a connection
 * with 15-second timeouts, lets the request add to it, writes any body and reads the status.
 * Exactly one callback method runs per request.
 */
package com.tencent.ysdk.shell.framework.network;

import android.os.Handler;

import log.Logger2;
import util.StringUtils;
import util.thread.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests one after another on the YSDK_REQUEST looper: GET to the URL the request builds,
 * or POST when it carries postData. The outcome goes to the request's callback on that thread.
 */
public class RequestManager {
    private static final int TIMEOUT_MILLIS = 15000;
    /**
     * volatile, so the double-checked locking below never hands another thread an instance that is
     * still being built.
     */
    private static volatile RequestManager instance;
    private final Handler handler = new Handler(ThreadManager.getInstance().getLooper(2));

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public void send(final BaseRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    private void execute(BaseRequest request) {
        // Set before the URL check, so a request with an empty URL also records when it ran.
        request.startTimeMillis = System.currentTimeMillis();
        String url = request.getRequestUrl();
        if (StringUtils.isEmpty(url)) {
            request.callback.onHttpError(0, "request url is empty");
            return;
        }
        HttpURLConnection connection = null;
        int statusCode = 0;
        String body = null;
        String error = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any non-null postData, even an empty array, makes this a POST; null keeps the
            // default GET.
            if (request.postData != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            // Runs after the method and content type are set but before the body opens the
            // connection, because headers can no longer be changed once the connection is open.
            request.onHttpRequestStart(connection);
            if (request.postData != null) {
                OutputStream out = connection.getOutputStream();
                out.write(request.postData);
                out.close();
            }
            statusCode = connection.getResponseCode();
            // Any status outside 200–299 leaves body null and passes the status message on, e.g.
            // onHttpError(404, "Not Found").
            if (statusCode < 200 || statusCode >= 300) {
                error = connection.getResponseMessage();
            } else {
                body = readAll(connection.getInputStream());
            }
        } catch (Exception e) {
            Logger2.error("YSDK_REQUEST", e);
            // A failure before any status leaves statusCode at 0, but a failure while reading a
            // 2xx body keeps it, so onHttpError can receive 200.
            error = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Called outside the try, so an exception in the callback is not reported as a second outcome.
        if (body != null) {
            request.callback.onHttpServerResponse(statusCode, body);
        } else {
            request.callback.onHttpError(statusCode, error);
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Always decoded as UTF-8; an empty body gives "", which still counts as success.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
