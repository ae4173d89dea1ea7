/*
 * Turns a login result into game events sent through PriteDorUserManager, but only inside a cloud
 * environment. handleLoginResult is the entry point. It sends a login callback event with the open
 * id plus a Yyb identity report, then, for QQ or WX logins of login type 0, a login result event
 * with the success flag, open id, platform name, flag and message. The lazily created singleton
 * holds no state of its own.
 */
package zennorio.login;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import app.pritedor.PriteDorUserManager;
import event.GameEvent;
import event.LoginCallbackEvent;
import event.LoginResultEvent;
import log.Logger2;

/**
 * cg的登录结果作为游戏事件发送出去
 */
public class CgLoginReporter {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to an
     * object another thread has not finished constructing.
     */
    private static volatile CgLoginReporter instance;

    private CgLoginReporter() {
    }

    public static CgLoginReporter getInstance() {
        if (instance == null) {
            synchronized (CgLoginReporter.class) {
                if (instance == null) {
                    instance = new CgLoginReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Maps QQ to qq, WX to wx and any other value to the string known.
     */
    private String platformName(int platform) {
        if (platform == ePlatform.QQ.val()) {
            return "qq";
        }
        if (platform == ePlatform.WX.val()) {
            return "wx";
        }
        return "known";
    }

    private void reportLoginEvent(UserLoginRet loginRet) {
        // A result whose login type is not 0 stops here after logging, so no result event is sent
        // for it.
        if (loginRet.getLoginType() != 0) {
            Logger2.info("YSDK_CG_LOGIN", "handleLoginResultInner loginType= " + loginRet.getLoginType());
            return;
        }
        LoginResultEvent.Builder builder = new LoginResultEvent.Builder();
        // Success means ret equals 0, e.g. ret 0 sends success true, and any other code sends
        // false with msg carrying the text.
        builder.setSuccess(loginRet.ret == 0).setOpenId(loginRet.open_id).setPlatform(platformName(loginRet.platform)).setFlag(loginRet.flag).setMsg(loginRet.msg);
        GameEvent gameEvent = builder.build();

        PriteDorUserManager.getInstance().sendGameEvent(gameEvent.getJson());
    }

    public void handleLoginResult(UserLoginRet loginRet) {
        Logger2.info("YSDK_CG_LOGIN", "handleLoginResult");
        if (loginRet == null) {
            Logger2.error("YSDK_CG_LOGIN", "loginRet is null");
            return;
        }
        if (!PriteDorUserManager.getInstance().isCloudEnv()) {
            Logger2.info("YSDK_CG_LOGIN", "is not cloudEnv");
            return;
        }
        // Sent before the platform check, so a login on a platform other than QQ or WX still
        // produces the callback event and the Yyb report.
        reportLoginCallback(loginRet);
        Logger2.info("YSDK_CG_LOGIN", "platform= " + loginRet.platform);
        if (loginRet.platform == ePlatform.QQ.val() || loginRet.platform == ePlatform.WX.val()) {
            reportLoginEvent(loginRet);
        }
    }

    /**
     * Failures, including any from getCgLoginInfo or the Yyb report, are logged and not thrown, so
     * handleLoginResult still goes on to the login event.
     */
    public void reportLoginCallback(UserLoginRet loginRet) {
        try {
            LoginCallbackEvent.Builder builder = new LoginCallbackEvent.Builder();
            builder.setOpenId(loginRet.open_id);

            GameEvent gameEvent = builder.build();
            PriteDorUserManager.getInstance().sendGameEvent(gameEvent.getJson());

            YybInfoReporter.reportYybInfo("UserModuleLoginCallback", PriteDorUserManager.getInstance().getCgLoginInfo().getYybIdentityInfo());
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "reportLoginCallbackResult fail " + e.getMessage());
        }
    }
}
