/*
 * Login result for the free-login path, built from a cloud session's info. fromPriteDorInfo maps
 * the session's user id, token, two extra fields and platform onto the inherited UserLoginRet
 * fields. For QQ it also appends two tokens, one of which reads the open id held by
 * PriteDorUserManager. A null session yields a failure result with ret -1, flag 103104 and the
 * other fields left at their defaults.
 */
package app.pritedor;

import zennorio.login.CgSessionInfo;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

public class PriteDorRet extends UserLoginRet {

    /**
     * Session token kept apart from the inherited token list; it starts as an empty string rather
     * than null.
     */
    public String accessToken = "";

    public PriteDorRet() {
        // PriteDor is only the default platform. fromPriteDorInfo overwrites it with the session's
        // platform.
        platform = ePlatform.PriteDor.val();
    }

    public static PriteDorRet fromPriteDorInfo(CgSessionInfo pritedorInfo) {
        PriteDorRet loginRet = new PriteDorRet();
        if (pritedorInfo == null) {
            loginRet.ret = -1;
            loginRet.flag = 103104;
            return loginRet;
        }
        loginRet.ret = 0;
        loginRet.flag = 0;
        loginRet.open_id = pritedorInfo.getCloudUserId();
        loginRet.accessToken = pritedorInfo.getCloudUserToken();
        loginRet.pf = pritedorInfo.getExtraOne();
        loginRet.pf_key = pritedorInfo.getExtraTwo();
        loginRet.msg = "free login succ!";
        // The platform set in the constructor is replaced here, so the QQ check below tests the
        // session's platform.
        loginRet.platform = pritedorInfo.getPlatform().val();
        // Tokens are added only for QQ. Type 2 carries the open id PriteDorUserManager took from
        // the login info. Type 6 carries the session token.
        if (loginRet.platform == ePlatform.QQ.val()) {
            // This open id comes from the manager's last setLoginInfo call rather than from the
            // session passed in, so it is null if setLoginInfo has not run yet.
            String openId = PriteDorUserManager.getInstance().getPriteDorOpenId();
            UserToken payToken = new UserToken();
            payToken.type = 2;
            payToken.value = openId;
            loginRet.token.add(payToken);
            UserToken sessionToken = new UserToken();
            sessionToken.type = 6;
            sessionToken.value = loginRet.accessToken;
            loginRet.token.add(sessionToken);
        }
        return loginRet;
    }

    @Override
    public String toString() {
        // The accessToken field is printed under the key access_token, matching the other
        // snake_case keys.
        return "PriteDorRet{" +
                "access_token='" + accessToken + '\'' +
                ", platform=" + platform +
                ", open_id='" + open_id + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", pf='" + pf + '\'' +
                ", pf_key='" + pf_key + '\'' +
                ", create_timestamp=" + create_timestamp +
                ", update_timestamp=" + update_timestamp +
                ", token=" + token +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
