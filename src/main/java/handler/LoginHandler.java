package handler;

import android.text.TextUtils;

import zennorio.login.CgInfo;
import zennorio.login.LoginCallback;

/**
 * Login with the cloud user the host passed in; it fails without that user's id and token.
 */
public class LoginHandler extends DefaultHandler {
    @Override
    public void login(CgInfo info, LoginCallback callback) {
        if (TextUtils.isEmpty(info.getCloudUserId()) || TextUtils.isEmpty(info.getCloudUserToken())) {
            callback.onLoginFail(103102, "cloud user id or token is empty");
            return;
        }
        super.login(info, callback);
    }
}
