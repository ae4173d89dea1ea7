/*
 * Fills the guest sign-in fields from a reply. parseResponse copies the server's error code into
 * flag and reads the login fields only when ret is 0. onFailure puts the request's error code into
 * flag. On a failed or refused sign-in, every string field stays empty and userType stays 0.
 */
package token;

import com.tencent.ysdk.shell.framework.network.BaseResponse;

import util.JsonResponse;

/**
 * The guest sign-in reply. flag is the server's error code (or the request's, when it failed).
 */
public class TokenResult extends BaseResponse {
    public String openId = "";
    public String accessToken = "";
    public String guestId = "";
    public String pf = "";
    public String pfKey = "";
    public String regChannel = "";
    public int userType;

    @Override
    public void onFailure(int errorCode, String msg) {
        super.onFailure(errorCode, msg);
        // Mirrors what parseResponse does, so callers can read flag in both outcomes.
        flag = errorCode;
    }

    @Override
    public void parseResponse(JsonResponse json) {
        parseBase(json);
        // Copied before the ret check, so a refused sign-in still reports its code in flag.
        flag = errorCode;
        if (ret == 0) {
            openId = json.optString("openid");
            accessToken = json.optString("atk");
            guestId = json.optString("guestid");
            pf = json.optString("pf");
            pfKey = json.optString("pfKey");
            regChannel = json.optString("regChannel");
            // The "first" key gives userType, which is 0 when the key is absent because that is
            // optInt's default.
            userType = json.optInt("first");
        }
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
