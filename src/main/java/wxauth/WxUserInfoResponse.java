/*
 * Turns a WeChat user-info reply into a QQUserInfo and, when ret is 0, stores it through
 * WxUserTableModel. toString appends the user info to the base class's text.
 */
package wxauth;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.BaseResponse;

import app.user.QQUserInfo;

import log.Logger2;

import util.JsonResponse;

import org.json.JSONException;

import user.WxUserTableModel;

/**
 * 获取用户信息的返回
 */

public class WxUserInfoResponse extends BaseResponse {
    public QQUserInfo userInfo;
    public WxUserInfoResponse() {
        // Created up front so that userInfo is non-null even when the reply fails or parsing stops
        // early.
        userInfo =  new QQUserInfo();
    }

    private void parseUserInfo(JsonResponse json) {
        Logger2.verbose("YSDK_USER_WX", "parseWXUserInfoResponse");
        try {
            userInfo.nickName = json.getString("nickname");
            userInfo.openId = json.getString("openid");
            // Any sex value other than "2", including "0" or "1", is stored as 男.
            userInfo.gender = "2".equals(json.getString("sex")) ? "女" : "男";
            String picture = json.getString("picture");
            userInfo.setPicture(ePlatform.WX, picture);
            // unionid is optional; without it, userId keeps whatever value QQUserInfo already had.
            if (json.has("unionid")) {
                userInfo.userId = json.getString("unionid");
            }
            userInfo.province = json.getString("province");
            userInfo.city = json.getString("city");
            // country is reset to "" before the optional read, so a missing key gives an empty
            // string.
            userInfo.country = "";
            if (json.has("country")) {
                userInfo.country = json.getString("country");
            }
            Logger2.info("YSDK_USER_WX",  userInfo.toString());
            // The save happens only after every required key has been read. A missing nickname,
            // openid, sex, picture, province or city throws before this line, so nothing is saved
            // and userInfo keeps only the fields read so far.
            WxUserTableModel.savePersonInfo(userInfo);
        } catch (JSONException e) {
            Logger2.warn("YSDK_USER_WX", "JSONException : " + json.toString());
            e.printStackTrace();
        }
    }

    /**
     * 解析返回的具体内容
     */
    @Override
    public void parseResponse(JsonResponse json) {
        // Fields are parsed and saved only when ret is 0. Otherwise the body is just logged.
        super.parseBase(json);
        // 获取用户信息正常返回
        if (0 == ret) {
            parseUserInfo(json);
            // 获取用户信息异常
        } else {
            Logger2.verbose("YSDK_USER_WX", json.toString());
        }
    }

    @Override
    public String toString() {
        String userInfoStr = "&userInfo=" + userInfo.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append("WXUserInfoResponse json: " + userInfoStr);
        return sb.toString();
    }
}
