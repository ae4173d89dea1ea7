package com.tencent.ysdk.shell.framework.network;

/**
 * Receives the parsed response object a request builds for either outcome.
 */
public interface ResponseCallback<T> {

    void onResponse(T response);
}
