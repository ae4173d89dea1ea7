/*
 * Builds the request that verifies a stored WeChat login using the access and refresh tokens, and
 * delivers the reply to the callback as a WxFirstLoginResponse on success or failure. The URL
 * carries channel, the tokens, offerid, the registration channel, the token-check flag, loginType,
 * the platform name, the anti-addiction and visitor switches, and then the common WX parameters
 * for this openid. setVisitorSwitch must be called before getRequestUrl for its value to be sent.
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
 * 使用微信的access token进行验证登录
 */

public class WxVerifyLoginRequest extends BaseRequest {
    private String openId;
    private String accessToken;
    private String refreshToken;
    private String regChannel;
    /**
     * Stored from the constructor's checkAtk without any check and sent as the isCheckATK digits.
     */
    private int isCheckAtk;
    private ResponseCallback callback;
    private int loginType;
    private int zenvaRioSwitch;

    /**
     * Stays -1 unless setVisitorSwitch is called, so by default the URL carries
     * "&visitor_switch=-1".
     */
    private int visitorSwitch = -1;

    public WxVerifyLoginRequest(int type, String openId, String accessToken, String refreshToken, String regChannel, int checkAtk, ResponseCallback callback) {
        super("/auth/wx_verify_login");
        this.openId = openId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.callback = callback;
        this.isCheckAtk = checkAtk;
        this.regChannel = regChannel;
        imeiEnabled = true;
        this.loginType = type;
        // As in the code request, this is 1 when YSDK_ZENVARIO_SWITCH is true and 0 otherwise,
        // fixed at construction.
        zenvaRioSwitch = ConfigReader.getBoolean("YSDK_ZENVARIO_SWITCH", false) ? 1 : 0;
    }

    @Override
    protected void onFailure(int retCode, String errorMsg) {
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
     * Returns getUrl() followed by the query string. String values are URL-encoded and integer fields
     * are appended as digits.
     */
    @Override
    protected String getRequestUrl() {
        YsdkCore core = YsdkCore.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        // The fields go in this order, and the common parameters are appended after visitor_switch
        // with no separator added here.
        sb.append("channel").append("=").append(UrlUtils.encode(core.getChannelId()));
        sb.append("&");
        sb.append("atk").append("=").append(UrlUtils.encode(accessToken));
        sb.append("&");
        sb.append("offerid").append("=").append(UrlUtils.encode(YsdkCore.getInstance().getOfferId()));
        sb.append("&");
        sb.append("rtk").append("=").append(UrlUtils.encode(refreshToken));
        sb.append("&");
        sb.append("regChannel").append("=").append(UrlUtils.encode(regChannel));
        sb.append("&");
        sb.append("isCheckATK").append("=").append(isCheckAtk);
        sb.append("&");
        sb.append("loginType").append("=").append(loginType);

        ePlatform platform = ePlatform.WX;
        String finalPlatform = PlatformUtils.getPlatformName(platform);
        Logger2.debug("final platform:" + finalPlatform);
        sb.append("&");
        sb.append("platform").append("=").append(UrlUtils.encode(finalPlatform));

        // 防沉迷开关
        sb.append("&");
        sb.append("client_hope_switch").append("=").append(UrlUtils.encode(String.valueOf(zenvaRioSwitch)));

        // 游客登录开关
        sb.append("&");
        sb.append("visitor_switch").append("=").append(UrlUtils.encode(String.valueOf(visitorSwitch)));

        String commonStr = "";
        try {
            // Unlike the code request, this passes the openid, so the common parameters are built
            // for this user. If building them throws, the method returns "" instead of a URL.
            commonStr = getRequestBody(platform, openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getUrl() + sb.append(commonStr).toString();
    }

    /**
     * There is no range check, so any int, including -1, is sent as given.
     */
    public void setVisitorSwitch(int visitorSwitch) {
        this.visitorSwitch = visitorSwitch;
    }
}
