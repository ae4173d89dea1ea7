/*
 * Builds the request for the conf/get_conf path and passes every outcome, success or failure, to
 * one callback as a PullConfigResponse. BaseRequest drives the call; this class adds the query
 * string and wraps the result.
 */
package config;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import util.JsonResponse;

import login.LoginManager;

import app.stat.StatReporter;

public class PullConfigRequest extends BaseRequest {

    /**
     * May be null. In that case each outcome is still parsed into a response, but the response is
     * delivered to no one.
     */
    private ResponseCallback listener;

    public PullConfigRequest(ResponseCallback listener) {
        super("/conf/get_conf");
        this.listener = listener;
    }

    @Override
    protected void onFailure(int code, String msg) {
        // Failures are wrapped in the same response type as successes, so the callback can tell
        // them apart only from the response's own state.
        PullConfigResponse pullConfigResponse = new PullConfigResponse();
        pullConfigResponse.onFailure(code, msg);
        if (listener != null) {
            listener.onResponse(pullConfigResponse);
        }
    }

    @Override
    protected void onSuccess(int code, JsonResponse data) {
        PullConfigResponse pullConfigResponse = new PullConfigResponse();
        pullConfigResponse.onSuccess(code, data);
        if (listener != null) {
            listener.onResponse(pullConfigResponse);
        }
    }

    /**
     * @return 拼接了请求参数的完整请求地址
     */
    @Override
    protected String getRequestUrl() {
        // The query starts with openappid= followed by the QQ app id, then getRequestBody adds
        // parameters for the current login's platform and open id. If any step throws, the error
        // is reported and the URL is sent with what was already appended, for example getUrl() +
        // "?openappid=A" for app id A.
        StringBuilder paramsStringBuilder = new StringBuilder();
        try {
            String appid = YsdkCore.getInstance().getQqAppId();
            paramsStringBuilder.append("openappid");
            paramsStringBuilder.append("=");
            paramsStringBuilder.append(appid);
            UserLoginRet loginRet = LoginManager.getInstance().getLoginRecord();
            paramsStringBuilder.append(getRequestBody(ePlatform.getEnum(loginRet.platform), loginRet.open_id));
        } catch (Exception ex) {
            StatReporter.logError(null, ex);
        }
        return getUrl() + "?" + paramsStringBuilder.toString();
    }
}
