/*
 * Stand-in for the WeChat SDK's QR-code OAuth result codes. The codes follow the WeChat reply
 * codes the login module reads (0 success, -2 cancelled).
 */
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK(0),
    WechatAuth_Err_Cancel(-2);

    private final int code;

    OAuthErrCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
