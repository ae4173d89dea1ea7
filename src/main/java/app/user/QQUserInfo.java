package app.user;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;

/**
 * A QQ or WeChat profile, as the relation query returns it and the user tables keep it. The
 * platform's one picture URL serves every size.
 */
public class QQUserInfo extends PersonInfo {
    public String userId = "";
    public String gender = "";
    public String country = "";
    public String province = "";
    public String city = "";
    public String pictureUrl = "";
    public String pictureSmall = "";
    public String pictureLarge = "";

    public void setPicture(ePlatform platform, String url) {
        pictureUrl = url;
        pictureSmall = url;
        pictureMiddle = url;
        pictureLarge = url;
    }

    @Override
    public String toString() {
        return "QQUserInfo{openId=" + openId + ", nickName=" + nickName + ", gender=" + gender + ", userId=" + userId
                + ", country=" + country + ", province=" + province + ", city=" + city + ", pictureUrl=" + pictureUrl + "}";
    }
}
