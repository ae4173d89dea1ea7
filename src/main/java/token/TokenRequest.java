package token;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import log.Logger2;
import util.JsonResponse;
import util.UrlUtils;

/**
 * Guest sign-in, "/auth/guest_verify_login": with an empty openId the server makes a new guest,
 * with a stored one it checks that guest again; either way it answers a fresh token. Both
 * outcomes reach the callback as a TokenResult.
 */
public class TokenRequest extends BaseRequest {
    private String openId;
    private String regChannel;
    private int retryCount = 0;
    private ResponseCallback callback;

    public TokenRequest(String openId, String regChannel, ResponseCallback callback) {
        super("/auth/guest_verify_login");
        this.openId = openId;
        this.regChannel = regChannel;
        this.callback = callback;
    }

    /** Sent along when the login is asked again after a failed anti-addiction check. */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    protected void onFailure(int code, String msg) {
        TokenResult result = new TokenResult();
        result.onFailure(code, msg);
        callback.onResponse(result);
    }

    @Override
    protected void onSuccess(int code, JsonResponse json) {
        TokenResult result = new TokenResult();
        result.onSuccess(code, json);
        callback.onResponse(result);
    }

    @Override
    protected String getRequestUrl() {
        StringBuilder query = new StringBuilder();
        query.append("?channel=").append(UrlUtils.encode(YsdkCore.getInstance().getChannelId()));
        query.append("&regChannel=").append(UrlUtils.encode(regChannel));
        query.append("&retryCount=").append(retryCount);
        try {
            query.append(getRequestBody(ePlatform.Guest, openId));
        } catch (Exception e) {
            Logger2.warn("YSDK_LOGIN_GUEST", "guest login params: " + e);
            return "";
        }
        return getUrl() + query;
    }
}
