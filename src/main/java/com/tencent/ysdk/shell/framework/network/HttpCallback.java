package com.tencent.ysdk.shell.framework.network;

/**
 * What RequestManager reports for one request: the body of a received response, or an error.
 */
public interface HttpCallback {

    /** A 2xx response arrived; responseBody is its text (may be empty). */
    void onHttpServerResponse(int statusCode, String responseBody);

    /** No usable response: statusCode is 0 when none arrived, else the non-2xx status. */
    void onHttpError(int statusCode, String errorMessage);
}
