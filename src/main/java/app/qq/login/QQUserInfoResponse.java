/*
 * Holds the QQ profile returned by the user-info request. The constructor seeds a QQUserInfo with
 * the openId. parseResponse runs parseBase and parses the profile only when ret is 0. A successful
 * parse logs the profile and stores it through QQUserTable.savePersonInfo. toString appends the
 * main profile fields to the base string.
 */
package app.qq.login;

import util.JsonResponse;
import app.user.QQUserInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.BaseResponse;
import log.Logger2;
import qquser.QQUserTable;

import org.json.JSONException;

public class QQUserInfoResponse extends BaseResponse {

    public QQUserInfo userInfo;

    /**
     * The openId is set here rather than read from the reply, so it is present even when the
     * request failed.
     */
    public QQUserInfoResponse(String openId) {
        userInfo = new QQUserInfo();
        userInfo.openId = openId;
    }

    private void parseUserInfo(JsonResponse json) {
        try {
            userInfo.nickName = json.getString("nickname");
            userInfo.gender = json.getString("gender");
            String pic_url = "";
            // qq_face_url is preferred when present, and figureurl is the fallback. The chosen URL
            // is handed to setPicture for the QQ platform.
            if (json.has("qq_face_url")) {
                pic_url = json.getString("qq_face_url");
            } else {
                pic_url = json.getString("figureurl");
            }

            userInfo.setPicture(ePlatform.QQ, pic_url);
            // user_id is read only if present. Every other field is read unconditionally.
            if (json.has("user_id")) {
                userInfo.userId = json.getString("user_id");
            }
            userInfo.country = json.getString("country");
            userInfo.city = json.getString("city");
            userInfo.province = json.getString("province");
            Logger2.info("YSDK_USER_QQ", userInfo.toString());

            // Saving happens only after every read succeeded. A JSONException on any read skips
            // the save and leaves the later fields unset.
            QQUserTable.savePersonInfo(userInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseResponse(JsonResponse json) {
        super.parseBase(json);
        // parseBase sets ret. Only ret 0 is parsed and saved. Any other reply is logged raw.
        if (ret == 0) {
            parseUserInfo(json);
        } else {
            // error log
            Logger2.error(json.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder texts = new StringBuilder();
        // The constructor always sets userInfo. toString omits openId and userId.
        if (userInfo != null) {
            texts.append("&nickName=" + userInfo.nickName);
            texts.append("&gender=" + userInfo.gender);
            texts.append("&pictureSmall=" + userInfo.pictureSmall);
            texts.append("&pictureMiddle=" + userInfo.pictureMiddle);
            texts.append("&pictureLarge=" + userInfo.pictureLarge);

            texts.append("&province=" + userInfo.province);
            texts.append("&country=" + userInfo.country);
            texts.append("&city=" + userInfo.city);
        }
        return super.toString() + texts.toString();
    }

}
