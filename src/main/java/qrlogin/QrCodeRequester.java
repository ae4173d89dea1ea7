/*
 * Requests the signed parameters the scan-code login needs. requestQrCode builds a
 * WxScanCodeLoginRequest from the app ids held by YsdkCore, a random nonce and a Unix timestamp in
 * seconds, then sends it through RequestManager. The reply arrives in AuthCallback, which forwards
 * it to the listener stored by the most recent requestQrCode call.
 */
package qrlogin;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import com.tencent.ysdk.shell.framework.network.RequestManager;

import wxauth.WxScanCodeLoginRequest;
import wxauth.WxScanLoginResponse;

import log.Logger2;

import java.security.SecureRandom;

public class QrCodeRequester {

    /**
     * Shared with AuthCallback. A second request made before the first reply replaces it, so both
     * replies go to the newer listener.
     */
    private RequestListener listener;

    public QrCodeRequester(WxQrPresenter presenter) {
    }

    public void requestQrCode(RequestListener listener) {
        this.listener = listener;
        String appId = YsdkCore.getInstance().getWxAppId();
        String openAppId = YsdkCore.getInstance().getQqAppId();
        // A SecureRandom long written as a decimal string, which may be negative.
        String nonceStr = String.valueOf(new SecureRandom().nextLong());
        String scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
        // Dividing by 1000 truncates milliseconds to whole seconds.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        WxScanCodeLoginRequest request = new WxScanCodeLoginRequest(appId, openAppId, scope, nonceStr, timestamp, new AuthCallback());
        RequestManager.getInstance().send(request);
    }

    private class AuthCallback implements ResponseCallback<WxScanLoginResponse> {
        @Override
        public void onResponse(final WxScanLoginResponse response) {
            Logger2.info("QRCode", response.toString());
            // Only ret 0 counts as success; any other value forwards errorCode and
            // msg.
            if (response.ret == 0) {
                listener.onRequestSuccess(response.appId, response.scope, response.nonceStr, response.timestamp, response.signature);
            } else {
                listener.onRequestFail(response.errorCode, response.msg);
            }
        }
    }

    public interface RequestListener {

        void onRequestSuccess(String appId, String scope, String nonceStr, String timestamp, String
                                      signature);

        void onRequestFail(int errCode, String errMsg);
    }

}
