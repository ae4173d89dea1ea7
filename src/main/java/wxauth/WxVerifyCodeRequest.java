/*
 * Builds the request that logs in with a WeChat authorization code, then wraps the reply, on
 * success or failure, in a WxFirstLoginResponse for the callback. The URL holds channel, code,
 * offerid, loginType, the platform name and the anti-addiction switch, followed by the common WX
 * parameters built with an empty openid. The switch is read from configuration once, in the
 * constructor.
 */
package wxauth;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.BaseResponse;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import app.user.PlatformUtils;

import log.Logger2;

import util.JsonResponse;
import util.UrlUtils;

/**
 * 微信Code验证登录
 */

public class WxVerifyCodeRequest extends BaseRequest {
    private String code;
    private ResponseCallback callback;
    private int loginType;
    /**
     * Set to 1 when YSDK_ZENVARIO_SWITCH is true in configuration and 0 when it is false or
     * absent. It is sent as client_hope_switch.
     */
    private int zenvaRioSwitch;

    public WxVerifyCodeRequest(String wxAppId, String code, int type, ResponseCallback callback) {
        super("/auth/wx_verify_code");
        this.code = code;
        this.callback = callback;
        imeiEnabled = true;
        this.loginType = type;
        // Because the value is read at construction, a configuration change made after the request
        // is created does not affect its URL.
        zenvaRioSwitch = ConfigReader.getBoolean("YSDK_ZENVARIO_SWITCH", false) ? 1 : 0;
    }

    @Override
    protected void onFailure(int retCode, String errorMsg) {
        // Both failure and success produce a WxFirstLoginResponse, the same type
        // WxVerifyLoginRequest delivers, so one callback can handle either login path.
        BaseResponse response = new WxFirstLoginResponse();
        response.onFailure(retCode, errorMsg);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected void onSuccess(int code, JsonResponse json) {
        BaseResponse response = new WxFirstLoginResponse();
        response.onSuccess(code, json);
        if (callback != null) {
            callback.onResponse(response);
        }
    }


    /**
     * Returns getUrl() plus the query. code, offerid and loginType are appended as they are.
     * Only channel, platform and client_hope_switch go through UrlUtils.encode.
     */
    @Override
    protected String getRequestUrl() {
        YsdkCore core = YsdkCore.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append("channel").append("=").append(UrlUtils.encode(core.getChannelId()));
        sb.append("&");
        sb.append("code").append("=").append(code);
        sb.append("&");
        sb.append("offerid").append("=").append(YsdkCore.getInstance().getOfferId());
        sb.append("&");
        sb.append("loginType").append("=").append(loginType);

        ePlatform platform = ePlatform.WX;
        // The platform value is whatever PlatformUtils maps ePlatform.WX to. It is logged at debug
        // level before being encoded.
        String finalPlatform = PlatformUtils.getPlatformName(platform);
        Logger2.debug("final platform:" + finalPlatform);
        sb.append("&");
        sb.append("platform").append("=").append(UrlUtils.encode(finalPlatform));

        // 防沉迷开关
        sb.append("&");
        // With the switch on, this adds "&client_hope_switch=1"; with it off, it adds
        // "&client_hope_switch=0".
        sb.append("client_hope_switch").append("=").append(UrlUtils.encode(String.valueOf(zenvaRioSwitch)));

        // This class holds no openid, so getRequestBody gets an empty string. On failure an empty string is
        // returned instead of a URL.
        String commonStr = "";
        try {
            commonStr = getRequestBody(platform, "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getUrl() + sb.append(commonStr).toString();
    }
}
