/*
 * Builds the GET for "/ad/get_ad", whose query is the common parameters computed from the stored
 * login record. getRequestUrl assembles that URL. Both outcome methods fill a fresh AdResponse and
 * hand it to the one callback, so the caller handles success and failure in one place.
 */
package adprotocol;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import app.stat.StatReporter;
import login.LoginManager;
import util.JsonResponse;

/**
 * GET "/ad/get_ad" with only the common parameters. Both outcomes reach the callback as an
 * AdResponse.
 */
public class AdRequest extends BaseRequest {
    private final ResponseCallback callback;

    public AdRequest(ResponseCallback callback) {
        super("/ad/get_ad");
        this.callback = callback;
    }

    @Override
    protected void onSuccess(int ret, JsonResponse json) {
        // A fresh response per outcome, so each callback call gets its own AdResponse.
        AdResponse response = new AdResponse();
        response.onSuccess(ret, json);
        callback.onResponse(response);
    }

    @Override
    protected void onFailure(int errorCode, String msg) {
        AdResponse response = new AdResponse();
        response.onFailure(errorCode, msg);
        callback.onResponse(response);
    }

    @Override
    protected String getRequestUrl() {
        // If reading the login record or building the body throws, the error is logged and params
        // stays "", which gives a URL ending in "?" with no parameters.
        String params = "";
        try {
            UserLoginRet loginRet = LoginManager.getInstance().getLoginRecord();
            params = getRequestBody(ePlatform.getEnum(loginRet.platform), loginRet.open_id);
        } catch (Exception ex) {
            StatReporter.logError(null, ex);
        }
        return getUrl() + "?" + params;
    }
}
