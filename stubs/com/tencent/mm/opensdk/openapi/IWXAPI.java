/*
 * Stand-in for the WeChat SDK's API handle.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** true when WeChat took the registration. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** true only when the request was handed to WeChat; its answer comes later through handleIntent. */
    boolean sendReq(BaseReq req);

    /** Hands what WeChat sent in the intent to the handler; false when the intent is not WeChat's. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
