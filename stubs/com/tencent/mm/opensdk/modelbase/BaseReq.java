/*
 * Stand-in for the WeChat SDK's request base: what an app asks of WeChat, or WeChat of the app
 * (onReq). It travels in an Intent's extras (toBundle / fromBundle).
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    /** Which request this is; the same number as its answer's. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wxapi_req_type", getType());
        bundle.putString("wxapi_transaction", transaction);
        bundle.putString("wxapi_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("wxapi_transaction");
        openId = bundle.getString("wxapi_openid");
    }
}
