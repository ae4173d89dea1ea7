/*
 * Builds a JSON request body naming the device, the app and the signed-in user, plus an open key
 * that depends on the login platform, and stores its StringUtils-encoded text in postData for the
 * URL configured under "GetMidasOfferid". When the call ends, the base request calls onSuccess or
 * onFailure. Each wraps the outcome in a MidasOfferIdResponse and hands it to the callback if one
 * was given. A login record must exist when the constructor runs, because its open_id is read
 * directly.
 */
package sandbox.pay;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import app.pritedor.PriteDorUserManager;
import config.UrlConfig;
import device.DeviceInfo2;
import guest.GuestLogin;
import log.Logger2;
import login.LoginManager;
import util.JsonResponse;
import util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MidasOfferIdRequest extends BaseRequest {
    /**
     * May be null; both result paths check it before calling it.
     */
    private ResponseCallback callback;

    public MidasOfferIdRequest(ResponseCallback callback) {
        super("GetMidasOfferIdRequest");
        this.callback = callback;
        JSONObject json = new JSONObject();
        try {
            json.put("qimei", DeviceInfo2.getQimei());
            YsdkCore core = YsdkCore.getInstance();
            json.put("appid", core.getQqAppId());
            json.put("openid", LoginManager.getInstance().getLoginRecord().open_id);
            // Guest logins send the guest record's pay token as openkey, and QQ logins send the
            // PriteDor token; any other platform sends no openkey field at all.
            if (LoginManager.getInstance().getPlatform() == ePlatform.Guest) {
                String midasAntiKey = GuestLogin.getInstance().getLoginRecord().getPayToken();
                json.put("openkey", midasAntiKey);
            } else if (LoginManager.getInstance().getPlatform() == ePlatform.QQ) {
                String priteDorToken = PriteDorUserManager.getInstance().getPriteDorToken();
                json.put("openkey", priteDorToken);
            }
        } catch (JSONException e) {
            // The exception is only logged, so the body keeps the fields put before the failure
            // and is still sent.
            Logger2.logException("sandbox_pay", e);
        }
        // the body carries the pay token, so it is not logged
        Logger2.info("sandbox_pay", "GetMidasOfferIdRequest");
        // The base request sends postData, which holds the encoded form of the JSON text rather
        // than the raw JSON.
        postData = StringUtils.encode(json.toString());
    }

    @Override
    protected void onFailure(int code, String message) {
        MidasOfferIdResponse response = new MidasOfferIdResponse();
        response.onFailure(code, message);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected void onSuccess(int code, JsonResponse json) {
        MidasOfferIdResponse response = new MidasOfferIdResponse();
        response.parseResponse(json);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected String getRequestUrl() {
        return UrlConfig.getUrl("GetMidasOfferid");
    }
}
