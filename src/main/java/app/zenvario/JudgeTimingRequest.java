/*
 * Sends one anti-addiction timing step with the platform, open id, token, action, unreported
 * seconds and a trace id, and returns the verdict. The request base calls onSuccess or onFailure;
 * each builds a JudgeTimingResponse and hands it to the callback when there is one. The callers
 * decide which action to send and which duration to report.
 */
package app.zenvario;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import log.Logger2;

import util.JsonResponse;
import util.UrlUtils;

/**
 * Request for "/anti/judge_timing": reports play time and asks for the anti-addiction verdict.
 * action is "login" (check right after a login), "start", "timing" (every 5 minutes) or "end";
 * duration is the play time in seconds not yet reported. Both outcomes reach the callback as a
 * JudgeTimingResponse.
 */
public class JudgeTimingRequest extends BaseRequest {

    private ePlatform platform;
    private String openId;
    private String accessToken;
    private String action;
    private long duration;
    private String traceId;
    private ResponseCallback callback;

    public JudgeTimingRequest(ePlatform platform, String openId, String accessToken, String action,
                              long duration, String traceId, ResponseCallback callback) {
        super("/anti/judge_timing");
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.action = action;
        this.duration = duration;
        this.traceId = traceId;
        this.callback = callback;
    }

    @Override
    protected void onFailure(int code, String msg) {
        JudgeTimingResponse response = new JudgeTimingResponse();
        response.onFailure(code, msg);
        // A null callback is allowed; the response is then discarded.
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected void onSuccess(int code, JsonResponse data) {
        JudgeTimingResponse response = new JudgeTimingResponse();
        response.onSuccess(code, data);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected String getRequestUrl() {
        StringBuilder sb = new StringBuilder();
        // The action comes first in the query; the text values are URL-encoded, while duration is
        // a long and is appended as it is.
        sb.append("?action=").append(UrlUtils.encode(action));
        // For example, 300 seconds of play gives "&duration=300".
        sb.append("&duration=").append(duration);
        sb.append("&atk=").append(UrlUtils.encode(accessToken));
        // traceId is sent with each request, so the server can relate the steps of one session.
        sb.append("&traceId=").append(UrlUtils.encode(traceId));
        try {
            sb.append(getRequestBody(platform, openId));
        } catch (Exception e) {
            Logger2.warn("ZenvaRio", "judge_timing params: " + e);
            // A failure in getRequestBody gives an empty URL rather than a query that lacks the
            // platform and open id.
            return "";
        }
        return getUrl() + sb.toString();
    }
}
