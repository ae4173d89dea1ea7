/*
 * Sends a caller's payment info string to the PayInfoEncode URL. The constructor puts the qimei
 * under "imei", along with the open id, the QQ app id, a timestamp and the Base64 form of payInfo.
 * It adds an MD5 of those values joined in a fixed order and stores the encoded JSON text in
 * postData. The base request then calls onSuccess or onFailure, which wrap the outcome in a
 * PayInfoEncodeResponse and hand it to the callback if one was given.
 */
package sandbox.pay;

import android.util.Base64;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import device.DeviceInfo2;
import hash.HashUtil;
import login.LoginManager;
import util.JsonResponse;
import util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import config.UrlConfig;

import log.Logger2;

public class PayInfoEncodeRequest extends BaseRequest {
    private ResponseCallback callback;

    public PayInfoEncodeRequest(String payInfo, ResponseCallback callback) {
        // Passes the payInfo text itself to the base constructor, where MidasOfferIdRequest passes
        // a fixed label.
        super(payInfo);
        JSONObject json = new JSONObject();
        String qimei = DeviceInfo2.getQimei();
        String openId = LoginManager.getInstance().getLoginRecord().open_id;
        String qqAppId = YsdkCore.getInstance().getQqAppId();
        // The time is read once, so the "timestamp" field and the MD5 input always carry the same
        // value.
        long currentTimeMillis = System.currentTimeMillis();
        try {
            json.put("imei", qimei);
            json.put("openid", openId);
            json.put("appid", qqAppId);
            json.put("timestamp", currentTimeMillis);
            // Base64.DEFAULT wraps output lines and ends with a newline, and the MD5 below hashes
            // this exact string, newlines included.
            String encodedPayInfo = Base64.encodeToString(payInfo.getBytes(), Base64.DEFAULT);
            json.put("payInfo", encodedPayInfo);
            // The inputs are joined with no separators in the order qimei, openId, qqAppId,
            // encoded payInfo, timestamp, with the long appended as decimal digits. Changing the
            // order or the encoding changes the hash.
            json.put("md5", HashUtil.md5(qimei + openId + qqAppId + encodedPayInfo + currentTimeMillis));
            Logger2.info("sandbox_pay", "PayInfoEncodeRequest: " + json.toString());
        } catch (JSONException e) {
            Logger2.error("sandbox_pay", "encode request is failed, " + e.getMessage());
            Logger2.logException("sandbox_pay", e);
            Logger2.error("sandbox_pay", "encode request is failed, " + e.getMessage());
            Logger2.logException("sandbox_pay", e);
        }
        // The callback is set only after the body is built, so it is unset while the constructor
        // runs.
        postData = StringUtils.encode(json.toString());
        this.callback = callback;
    }

    @Override
    protected void onFailure(int code, String message) {
        PayInfoEncodeResponse response = new PayInfoEncodeResponse();
        response.onFailure(code, message);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected void onSuccess(int code, JsonResponse json) {
        PayInfoEncodeResponse response = new PayInfoEncodeResponse();
        response.parseResponse(json);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected String getRequestUrl() {
        return UrlConfig.getUrl("PayInfoEncode");
    }
}
