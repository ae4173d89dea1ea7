/*
 * Asks the server for the player's real-name state under a platform, open id and access token. The
 * request base calls onSuccess or onFailure, and each wraps the outcome in a new
 * CertificationResponse for the callback. getRequestUrl builds the query: the encoded token first,
 * then the common parameters from getRequestBody.
 */
package app.zenvario;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import log.Logger2;

import util.JsonResponse;
import util.UrlUtils;

/**
 * Request for "/anti/query_certification": the player's real-name state. Both outcomes reach the
 * callback as a CertificationResponse.
 */
public class CertificationRequest extends BaseRequest {

    private ePlatform platform;
    private String openId;
    private String accessToken;
    private ResponseCallback callback;

    public CertificationRequest(ePlatform platform, String openId, String accessToken, ResponseCallback callback) {
        super("/anti/query_certification");
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    protected void onFailure(int code, String msg) {
        CertificationResponse response = new CertificationResponse();
        response.onFailure(code, msg);
        // The callback may be null; the response is then built and dropped.
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected void onSuccess(int code, JsonResponse data) {
        CertificationResponse response = new CertificationResponse();
        response.onSuccess(code, data);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected String getRequestUrl() {
        StringBuilder sb = new StringBuilder();
        // The access token is URL-encoded as atk; the platform and open id are added by
        // getRequestBody.
        sb.append("?atk=").append(UrlUtils.encode(accessToken));
        try {
            sb.append(getRequestBody(platform, openId));
        } catch (Exception e) {
            Logger2.warn("ZenvaRio", "query_certification params: " + e);
            // When the common parameters fail to build, the URL is empty instead of partial.
            return "";
        }
        // For example, the path from getUrl(), followed by "?atk=" plus the encoded token,
        // followed by the getRequestBody text.
        return getUrl() + sb.toString();
    }
}
