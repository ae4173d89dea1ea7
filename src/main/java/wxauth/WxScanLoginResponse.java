/*
 * Parses the reply of the scan-code login request into six string fields: app id, open app id,
 * scope, nonce, timestamp and signature. parseResponse reads the base fields first. toString
 * prints all six, showing null for any the reply did not fill.
 */
package wxauth;

import com.tencent.ysdk.shell.framework.network.BaseResponse;

import log.Logger2;

import util.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信扫码登录返回
 */

public class WxScanLoginResponse extends BaseResponse {
    public String appId;
    public String openAppId;
    public String scope;
    public String nonceStr;
    public String timestamp;
    public String signature;

    private void parseScanLoginResponse(JSONObject json) {
        Logger2.info("YSDK_USER_WX", "parseWXScanLoginResponse");
        try {
            // All six keys are required. getString throws on the first missing one and the catch
            // stops parsing, so the fields after it stay null; for example, a reply without
            // "scope" fills only appId and openAppId.
            appId = json.getString("appid");
            openAppId = json.getString("openappid");
            scope = json.getString("scope");
            nonceStr = json.getString("noncestr");
            timestamp = json.getString("timestamp");
            signature = json.getString("signature");

        } catch (JSONException e) {
            Logger2.warn("YSDK_USER_WX", "JSONException : " + json.toString());
            e.printStackTrace();
        }
    }

    /**
     * 解析验证后返回的具体内容
     */
    @Override
    public void parseResponse(JsonResponse json) {
        // Fields are parsed when ret is 0, or when errorCode is 1200. Any other result is only logged.
        super.parseBase(json);
        // 登录正常
        if (0 == ret) {
            parseScanLoginResponse(json);
            // 登录异常
        } else {
            // The full body is used as the log message, unless errorCode is 1200, in which case a
            // fixed text replaces it.
            String errMsg = json.toString();
            // 登录错误码为1200，用户未实名注册，同样解析相关参数
            if (1200 == errorCode) {
                // 解析参数相关方法
                parseScanLoginResponse(json);
                errMsg = "User_NotRegisterRealName";
            }
            Logger2.verbose("YSDK_USER_WX", errMsg);
        }
    }


    @Override
    public String toString() {
        return "WXUserScanForloginResponse{" +
                "appid='" + appId + '\'' +
                ", openappid='" + openAppId + '\'' +
                ", scope='" + scope + '\'' +
                ", noncestr='" + nonceStr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
