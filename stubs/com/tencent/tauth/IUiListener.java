/*
 * Stand-in for the QQ login SDK's result listener: what a login (or other QQ request) ends with.
 */
package com.tencent.tauth;

public interface IUiListener {
    /** The answer QQ gave; for a login a JSONObject with openid, access_token, pay_token, expires_in, pf, pfkey. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
