/*
 * Stand-in for the WeChat SDK's QR-code OAuth listener.
 */
package com.tencent.mm.opensdk.diffdev;

public interface OAuthListener {
    /** imgBuf is the QR image as PNG bytes. */
    void onAuthGotQrcode(String qrCodeImgPath, byte[] imgBuf);

    void onQrcodeScanned();

    /** authCode is the code to exchange for a login on success. */
    void onAuthFinish(OAuthErrCode errCode, String authCode);
}
