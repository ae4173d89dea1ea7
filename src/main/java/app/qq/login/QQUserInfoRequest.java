/*
 * Asks the "/relation/qq_userinfo" endpoint for the profile of one QQ openId. Both the success and
 * failure callbacks wrap the outcome in a QQUserInfoResponse seeded with that openId, then pass it
 * to the listener when one was given. The URL carries the URL-encoded openKey, followed by the
 * signed common parameters for the QQ platform.
 */
package app.qq.login;

import util.JsonResponse;
import util.UrlUtils;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.BaseResponse;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import log.Logger2;

public class QQUserInfoRequest extends BaseRequest {



    private String openId;
    private String openKey;
  
    private ResponseCallback listener;
    
    public QQUserInfoRequest(String openId, String openKey, ResponseCallback listener) {
        super("/relation/qq_userinfo");
        this.openId = openId;
        this.openKey = openKey;
        this.listener = listener;
    }



    @Override
    protected void onFailure(int code, String msg) {
        // A response object is built even on failure, so the listener always receives one that
        // carries the openId.
        BaseResponse response = new QQUserInfoResponse(openId);
        response.onFailure(code, msg);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected void onSuccess(int code, JsonResponse json) {
        BaseResponse response = new QQUserInfoResponse(openId);
        response.onSuccess(code, json);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected String getRequestUrl() {
        String param = "";
        String signedQuery = "";
        try {
            // The signed query is built from the QQ platform and the openId. If building it
            // throws, the method returns an empty string instead of a URL.
            signedQuery = getRequestBody(ePlatform.QQ, openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.doctor("YSDK_DOCTOR", "获取URL通用参数异常");
            return param;
        }
        // The result has the form base URL, then "?openkey=" and the encoded key, then the signed
        // query appended directly.
        param = getUrl()
                + "?openkey=" + UrlUtils.encode(openKey)
                + signedQuery;
        return param;
    }
    
    
}
