package com.tencent.ysdk.shell.framework.network;

import util.JsonResponse;

/**
 * Base of every server reply object. A request calls onSuccess with the parsed body or onFailure
 * with BaseRequest's error code; subclasses read their own keys in parseResponse.
 */
public abstract class BaseResponse {
    /** The reply's "ret": 0 is success. */
    public int ret;
    /** Not read from the body; stays 0 unless a subclass sets it. */
    public int flag;
    /** The reply's "errcode", or the synthetic code of a failed request (100000, 100102, 100104). */
    public int errorCode;
    public String msg = "";

    public void onSuccess(int ret, JsonResponse json) {
        this.ret = ret;
        parseResponse(json);
    }

    public void onFailure(int errorCode, String msg) {
        this.ret = -1;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    /** Reads the common keys "ret", "errcode" and "msg". */
    public void parseBase(JsonResponse json) {
        ret = json.optInt("ret", -1);
        errorCode = json.optInt("errcode");
        msg = json.optString("msg");
    }

    public abstract void parseResponse(JsonResponse json);

    @Override
    public String toString() {
        return "ret=" + ret + "&flag=" + flag + "&errorCode=" + errorCode + "&msg=" + msg;
    }
}
