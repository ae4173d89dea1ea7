/*
 * Routes numeric pipe events to the sandbox, session, login and pay handlers. Each code has its
 * own if, so one call runs at most one branch. Unknown codes only log, and the result is always
 * null.
 */
package app.pipe;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;

import sandbox.AppConfig;
import sandbox.PayCallbackHandler;
import sandbox.SandboxManager;
import log.Logger2;
import login.LoginManager;
import app.pritedor.PriteDorUserManager;

import java.util.Map;

public class EventDispatcher {
    public static Map dispatch(int event, Map data) {
        Logger2.info("pipe_handler", "dispatchEvent: " + event);
        // 环境标记
        if (event == 1) {
            Logger2.info("pipe_handler", "handle EVENT_MARK_SANDBOX event");
            SandboxManager.mark(data);
        }
        // 免登陆
        if (event == 16) {
            Logger2.info("pipe_handler", "handle EVENT_FREE_LOGIN event");
            // 获取参数
            String loginInfo = (String) data.get("loginInfo");
            String sessionType = (String) data.get("sessionType");
            String sessionId = (String) data.get("sessionId");
            // 保存会话信息
            AppConfig.setSessionType(sessionType);
            AppConfig.setSessionId(sessionId);
            if (TextUtils.isEmpty(loginInfo)) {
                Logger2.warn("pipe_handler", "loginInfo is null");
            } else {
                PriteDorUserManager.getInstance().setLoginInfo(loginInfo);
            }
        }
        // 支付回调
        if (event == 302) {
            Logger2.info("pipe_handler", "handle EVENT_PAY_CALLBACK event");
            PayCallbackHandler.getInstance().handle(data);
        }
        // 插件 QQ 登录
        if (event == 402) {
            Logger2.info("pipe_handler", "handle EVENT_PLUGIN_QQ_LOGIN event");
            LoginManager.getInstance().login(ePlatform.QQ);
        }
        return null;
    }
}
