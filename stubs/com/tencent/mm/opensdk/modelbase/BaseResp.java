/*
 * Stand-in for the WeChat SDK's answer base: what WeChat answers an app's request with (onResp).
 * errCode 0 is success, -2 the user cancelled, -4 the user denied. It travels in an Intent's
 * extras (toBundle / fromBundle).
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    /** Which request this answers. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wxapi_resp_type", getType());
        bundle.putInt("wxapi_errcode", errCode);
        bundle.putString("wxapi_errstr", errStr);
        bundle.putString("wxapi_transaction", transaction);
        bundle.putString("wxapi_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wxapi_errcode");
        errStr = bundle.getString("wxapi_errstr");
        transaction = bundle.getString("wxapi_transaction");
        openId = bundle.getString("wxapi_openid");
    }
}
