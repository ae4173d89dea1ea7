package handler;

import android.text.TextUtils;

import zennorio.login.CgInfo;
import zennorio.login.LoginCallback;

/**
 * Login of a YYB user: it needs the YYB identity from the launch info, then the cloud user as in
 * LoginHandler.
 */
public class YybHandler extends LoginHandler {
    @Override
    public void login(CgInfo info, LoginCallback callback) {
        if (TextUtils.isEmpty(info.getYybIdentityInfo().getOpenId())) {
            callback.onLoginFail(103102, "yyb identity is empty");
            return;
        }
        super.login(info, callback);
    }
}
