/*
 * Holds the parsed result of a WeChat login reply: the tokens and their expiry, the openid, a
 * first-login flag, the registration channel, pf values, the nickname, a token-check flag and two
 * optional nested JSON objects. parseResponse lets the base class read the common fields, then
 * fills these fields when ret is 0 or errorCode is 1200. toString joins them after the base
 * class's text.
 */
package wxauth;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.BaseResponse;

import log.Logger2;

import util.JsonResponse;

import org.json.JSONObject;

/**
 * 微信首次登录返回
 */

public class WxFirstLoginResponse extends BaseResponse {
    public String accessToken;  //信息接口的操作凭证
    public int atkExpire;   //access token超时时间
    public String refreshToken;     //用户刷新access token
    public String openId;       //用户ID
    public int first;           //是否首次登录
    public String regChannel;
    public String pfKey;
    public String pf;
    /**
     * A value of -1 means the reply had no checkTokenFlag, and parsing resets the field to -1 in
     * that case.
     */
    public int checkTokenFlag = -1;      //是否校验访问wx票据（access token）

    public JSONObject judgeLoginData;
    public JSONObject visitorLoginData;

    public String nickName = "";    //微信昵称

    /**
     * The string fields start as empty strings rather than null, so toString and callers see ""
     * for anything the reply did not fill.
     */
    public WxFirstLoginResponse() {
        accessToken = "";
        refreshToken = "";
        openId = "";
        regChannel = "";
        pfKey = "";
        pf = "";
    }

    private void parseFirstLoginResponse(JSONObject json) {
        Logger2.info("YSDK_USER_WX", "parseWXFirstLoginResponse");
        // The keys are read in a fixed order with getString and getInt, which throw when a key is
        // missing. The catch then stops parsing, so earlier fields keep their new values and later
        // ones keep their old values. For example, a reply without "pf" fills accessToken through
        // pfKey but leaves pf and nickName as "".
        try {
            accessToken = json.getString("atk");
            atkExpire = json.getInt("atk_expire");
            first = json.getInt("first");
            openId = json.getString("openid");
            refreshToken = json.getString("rtk");
            regChannel = json.getString("regChannel");
            pfKey = json.getString("pfKey");
            pf = json.getString("pf");
            nickName = json.getString("nick_name");
            if (json.has("checkTokenFlag")) {
                checkTokenFlag = json.getInt("checkTokenFlag");
            } else {
                checkTokenFlag = -1;
            }

            //判游体系数据解析
            if (json.has("judgeLoginData")) {
                String str = json.getString("judgeLoginData");
                // An empty value, or the text "null" in any letter case, leaves judgeLoginData
                // unchanged, so it stays null unless an earlier parse set it.
                if (!TextUtils.isEmpty(str) && !"null".equalsIgnoreCase(str)) {
                    judgeLoginData = new JSONObject(str);
                }
            }

            // 游客登录数据
            if (json.has("visitorLoginData")) {
                // This uses the same test as for judgeLoginData: an empty value or "null" leaves
                // visitorLoginData unchanged.
                String str = json.optString("visitorLoginData");
                if (!TextUtils.isEmpty(str) && !"null".equalsIgnoreCase(str)) {
                    visitorLoginData = new JSONObject(str);
                }
            }

            // The full body is logged only when YsdkCore.getInstance().isDebugMode() returns true.
            if (YsdkCore.getInstance().isDebugMode()) {
                Logger2.info("YSDK_RSP", "parseQQUserCheckSuccRespones: " + json.toString());
            }

            Logger2.info("YSDK_USER_WX", "checkTokenFlag : " + checkTokenFlag);
        } catch (Throwable e) {
            // The body carries the tokens, so, as above, it is logged only in debug mode.
            Logger2.warn("YSDK_USER_WX", "JSONException : "
                    + (YsdkCore.getInstance().isDebugMode() ? json.toString() : e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * 解析验证后返回的具体内容
     */
    @Override
    public void parseResponse(JsonResponse json) {
        super.parseBase(json);
        // 登录正常
        if (0 == ret) {
            parseFirstLoginResponse(json);
        // 登录异常
        } else {
            // When ret is nonzero but errorCode is 1200, the body is still parsed, so fields are filled even
            // though ret is not 0.
            String errMsg = json.toString();
            // 登录错误码为1200，用户未实名注册，同样解析相关参数
            if (1200 == errorCode) {
                // 解析参数相关方法
                parseFirstLoginResponse(json);
                errMsg = "User_NotRegisterRealName";
            }
            Logger2.verbose("YSDK_USER_WX", errMsg);
        }
    }

    @Override
    public String toString() {
        // The output is super.toString(), then the label, then "&name=value" pairs in a fixed
        // order. Note that atkExpire appears under the name "expired", so a value of 7200 gives
        // "&expired=7200".
        String accessTokenStr = "&accessToken=" + accessToken;
        String atkExpireStr = "&expired=" + atkExpire;
        String refreshTokenStr = "&refreshToken=" + refreshToken;
        String openIdStr = "&openid=" + openId;
        String firstStr = "&first=" + first;
        String regChannelStr = "&regChannel=" + regChannel;
        String pfKeyStr = "&pfKey=" + pfKey;
        String pfStr = "&pf=" + pf;
        String nameStr = "&nickname=" + nickName;
        String checkTokenFlagStr = "&checkTokenFlag=" + checkTokenFlag;
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append("WXFirstLoginResponse json: " + accessTokenStr
                + atkExpireStr + refreshTokenStr + openIdStr + firstStr + regChannelStr + pfKeyStr
                + pfStr + nameStr + checkTokenFlagStr);
        return sb.toString();
    }
}
