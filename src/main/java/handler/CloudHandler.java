package handler;

import com.tencent.gamematrixsdk.CgSdk;

import zennorio.login.CgInfo;
import zennorio.login.LoginCallback;

/**
 * Platform (QQ/WX) login inside a cloud game; outside one it fails. A cloud-play SDK that cannot
 * be linked counts as no cloud game.
 */
public class CloudHandler extends DefaultHandler {
    @Override
    public void login(CgInfo info, LoginCallback callback) {
        boolean cloudEnv;
        try {
            cloudEnv = CgSdk.getInstance().isZennoRioEnv();
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            cloudEnv = false;
        }
        if (!cloudEnv) {
            callback.onLoginFail(103102, "not in cloud env");
            return;
        }
        super.login(info, callback);
    }
}
