package wxauth;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.f_2;
import com.tencent.ysdk.shell.framework.network.g_2;
import com.tencent.ysdk.shell.framework.network.h_2;

import log.Logger2;

import util.JsonResponse;
import util.UrlUtils;

/**
 * 用于获取微信用户信息
 */
public class WxUserInfoRequest extends f_2 {
    private String openId;
    private String accessToken;
    private h_2 callback;

    /**
     * Request for /relation/wx_userinfo, keyed by the given openId and access token.
     */
    public WxUserInfoRequest(String openId, String accessToken, h_2 callback) {
        super("/relation/wx_userinfo");
        this.openId = openId;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /**
     * Failure and success both deliver a WxUserInfoResponse. A null callback drops the result.
     */
    @Override
    protected void a(int retCode, String errorMsg) {
        g_2 response = new WxUserInfoResponse();
        response.a(retCode, errorMsg);
        if (callback != null) {
            callback.a(response);
        }
    }

    @Override
    protected void a(int retCode, JsonResponse json) {
        g_2 response = new WxUserInfoResponse();
        response.a(retCode, json);
        if (callback != null) {
            callback.a(response);
        }
    }

    /**
     * Result has the form a() + "?atk=" + encoded token + common parameters for WX and this
     * openId. It is an empty string if building those parameters throws.
     */
    @Override
    protected String d() {
        String commonStr = "";
        try {
            commonStr = b(ePlatform.WX, openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return a() + "?atk=" + UrlUtils.encode(accessToken) + commonStr;
    }
}
