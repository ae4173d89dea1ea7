/*
 * Stand-in for the WeChat SDK's API handle.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** true only when the request was handed to WeChat. */
    boolean sendReq(SendAuth.Req req);
}
