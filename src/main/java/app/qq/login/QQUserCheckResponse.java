/*
 * Parses the reply to the QQ login check into public fields that callers read after the response
 * arrives. parseResponse first calls parseBase, which sets ret and errorCode. The fields are
 * filled when ret is 0, and also when errorCode is 1200, which the code marks as a user who has
 * not registered a real name. Any parse error is caught and logged. Fields read before the error
 * keep their new values, and the rest keep their defaults: empty strings, 0, or null objects.
 */
package app.qq.login;

import android.text.TextUtils;

import util.JsonResponse;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.BaseResponse;
import log.Logger2;

import org.json.JSONObject;

/**
 * QQ用户校验回包
 *
 */
public class QQUserCheckResponse extends BaseResponse {

    public int first;
    public String regChannel = "";
    public String pf = "";
    public String pfKey = "";
    public String nickName = "";
    public JSONObject judgeLoginData;
    public JSONObject visitorLoginData;

    public QQUserCheckResponse() {

    }

    private void parseFields(JsonResponse json) {
        try {
            first = json.getInt("first");
            regChannel = json.getString("regChannel");
            pfKey = json.getString("pfKey");
            pf = json.getString("pf");
            nickName = json.getString("nick_name");

            // judgeLoginData stays null unless the key is present and its text is non-empty and
            // not the literal "null", in any letter case.
            if(json.has("judgeLoginData")){
               String judgeLoginDataString = json.getString("judgeLoginData");
                if(!TextUtils.isEmpty(judgeLoginDataString) && !"null".equalsIgnoreCase(judgeLoginDataString)){
                    judgeLoginData = new JSONObject(judgeLoginDataString);
                }
            }

            if(json.has("visitorLoginData")){
                // The same rule as for judgeLoginData applies here, so visitorLoginData can also
                // stay null.
                String visitorLoginDataString = json.optString("visitorLoginData");
                if(!TextUtils.isEmpty(visitorLoginDataString) && !"null".equalsIgnoreCase(visitorLoginDataString)){
                    visitorLoginData = new JSONObject(visitorLoginDataString);
                }
            }

            if (YsdkCore.getInstance().isDebugMode()) {
                Logger2.info("YSDK_RSP", "parseQQUserCheckSuccRespones: " + json.toString());
            }
        } catch (Throwable e) {
            Logger2.warn("QQUserCheckResponse parse json error");
        }
    }

    @Override
    public void parseResponse(JsonResponse json) {
        super.parseBase(json);
        if (ret == 0) {// 返回成功则解析
            parseFields(json);
        } else {
            // 透传错误码
            String event = json.toString();

            // 1200：用户未实名注册
            if(1200 == errorCode){
                // Fields are still parsed for this error code. The logged event becomes a fixed
                // name instead of the raw JSON text.
                parseFields(json);
                event = "User_NotRegisterRealName";
            }

            Logger2.event("YSDK_USER_QQ", event);
        }
    }

    @Override
    public String toString() {
        // The two JSON objects are left out, so the string shows only the base fields plus first,
        // regChannel, pf, pfKey and nick_name.
        String base = super.toString();
        StringBuilder texts = new StringBuilder();
        texts.append("&first=" + first);
        texts.append("&regChannel=" + regChannel);
        texts.append("&pf=" + pf);
        texts.append("&pfKey=" + pfKey);
        texts.append("&nick_name=" + nickName);
        return base + texts.toString();
    }

}
