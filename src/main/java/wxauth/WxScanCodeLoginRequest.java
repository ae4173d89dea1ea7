package wxauth;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.f_2;
import com.tencent.ysdk.shell.framework.network.g_2;
import com.tencent.ysdk.shell.framework.network.h_2;

import log.Logger2;

import util.JsonResponse;

import java.net.URLEncoder;

/**
 * 微信扫码登录
 */

public class WxScanCodeLoginRequest extends f_2 {
    String openAppId;
    String scope;
    String nonce;
    private h_2 callback;

    /**
     * openAppId is taken from the openId argument.
     */
    public WxScanCodeLoginRequest(String wxAppId, String openId, String scope, String nonce, String state, h_2 callback) {
        super("/auth/wx_scan_code_login");
        this.openAppId = openId;
        this.scope = scope;
        this.nonce = nonce;
        this.callback = callback;
        e = true;
    }

    @Override
    protected void a(int retCode, String errorMsg) {
        g_2 response = new WxScanLoginResponse();
        response.a(retCode, errorMsg);
        if (callback != null) {
            callback.a(response);
        }
    }

    @Override
    protected void a(int code, JsonResponse json) {
        g_2 response = new WxScanLoginResponse();
        response.a(code, json);
        if (callback != null) {
            callback.a(response);
        }
    }

    /**
     * Any exception, including the common-parameter call, makes this return an empty string
     * instead of a URL.
     */
    @Override
    protected String d() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            sb.append("openappid").append("=").append(openAppId);
            sb.append("&");
            // scope is URL-encoded as UTF-8. A null scope throws NullPointerException, so the
            // method returns "".
            sb.append("scope").append("=").append(URLEncoder.encode(scope, "UTF-8"));
            sb.append("&");
            sb.append("noncestr").append("=").append(nonce);

            Logger2.debug(sb.toString());
            // Common parameters for WX are built with an empty openid. They are appended after the
            // logged part of the query, so they never show in that log line.
            String commonStr = b(ePlatform.WX, "");
            return a() + sb.append(commonStr).toString();

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }

}
