/*
 * Stand-in for the WeChat SDK's QR-code ("other device") OAuth interface.
 */
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {
    /** Starts a QR-code login with the signed parameters; the QR image arrives at the listener. */
    boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature,
                 OAuthListener listener);

    boolean stopAuth();

    void removeAllListeners();
}
