/*
 * Builds the request for the WeChat scan-code login endpoint and hands the reply, on success or
 * failure, to the caller's callback as a WxScanLoginResponse. The URL carries openappid, scope and
 * noncestr, followed by the common WX parameters from getRequestBody.
 */
package wxauth;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.BaseResponse;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import log.Logger2;

import util.JsonResponse;

import java.net.URLEncoder;

/**
 * 微信扫码登录
 */

public class WxScanCodeLoginRequest extends BaseRequest {
    String openAppId;
    String scope;
    String nonce;
    private ResponseCallback callback;

    public WxScanCodeLoginRequest(String wxAppId, String openAppId, String scope, String nonce, String state, ResponseCallback callback) {
        super("/auth/wx_scan_code_login");
        this.openAppId = openAppId;
        this.scope = scope;
        this.nonce = nonce;
        this.callback = callback;
        imeiEnabled = true;
    }

    /**
     * A failure also becomes a WxScanLoginResponse, so the callback receives that one type and
     * reads the outcome from it.
     */
    @Override
    protected void onFailure(int retCode, String errorMsg) {
        BaseResponse response = new WxScanLoginResponse();
        response.onFailure(retCode, errorMsg);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected void onSuccess(int code, JsonResponse json) {
        BaseResponse response = new WxScanLoginResponse();
        response.onSuccess(code, json);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected String getRequestUrl() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            sb.append("openappid").append("=").append(openAppId);
            sb.append("&");
            // Only scope is URL-encoded here, while openAppId and nonce go in as they are. A null
            // scope makes URLEncoder.encode throw, and the catch turns that into an empty URL.
            sb.append("scope").append("=").append(URLEncoder.encode(scope, "UTF-8"));
            sb.append("&");
            sb.append("noncestr").append("=").append(nonce);

            Logger2.debug(sb.toString());
            String commonStr = getRequestBody(ePlatform.WX, "");
            // The text from getRequestBody is appended straight after the noncestr value, with no
            // separator added here.
            return getUrl() + sb.append(commonStr).toString();

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }

}
