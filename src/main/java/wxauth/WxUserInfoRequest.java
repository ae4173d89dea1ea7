/*
 * Requests a WeChat user's profile for an openid and access token, and passes the reply to the
 * callback as a WxUserInfoResponse on success and on failure alike. The token goes in the atk
 * query parameter, and the openid is handed to getRequestBody for the common parameters.
 */
package wxauth;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.BaseResponse;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import log.Logger2;

import util.JsonResponse;
import util.UrlUtils;

/**
 * 用于获取微信用户信息
 */
public class WxUserInfoRequest extends BaseRequest {
    private String openId;
    private String accessToken;
    private ResponseCallback callback;

    /**
     * The callback may be null, in which case the response is still built and handled but is not
     * delivered.
     */
    public WxUserInfoRequest(String openId, String accessToken, ResponseCallback callback) {
        super("/relation/wx_userinfo");
        this.openId = openId;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    protected void onFailure(int retCode, String errorMsg) {
        // A failure still yields a WxUserInfoResponse whose userInfo the constructor has already
        // created, so a callback can read it without a null check.
        BaseResponse response = new WxUserInfoResponse();
        response.onFailure(retCode, errorMsg);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected void onSuccess(int retCode, JsonResponse json) {
        BaseResponse response = new WxUserInfoResponse();
        response.onSuccess(retCode, json);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    /**
     * Result has the form getUrl() + "?atk=" + encoded token + common parameters for WX and this
     * openId. It is an empty string if building those parameters throws.
     */
    @Override
    protected String getRequestUrl() {
        String commonStr = "";
        try {
            commonStr = getRequestBody(ePlatform.WX, openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getUrl() + "?atk=" + UrlUtils.encode(accessToken) + commonStr;
    }
}
