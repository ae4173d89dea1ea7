package config;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.d_2;
import com.tencent.ysdk.shell.framework.network.f_2;
import com.tencent.ysdk.shell.framework.network.h_2;

import util.JsonResponse;

import login.LoginManager;

import app.stat.StatReporter;

/**
 * Request for "/conf/get_conf". Both result paths wrap the outcome in a PullConfigResponse and
 * pass it to the listener.
 */
public class PullConfigRequest extends f_2 {

    private h_2 listener;

    public PullConfigRequest(h_2 listener) {
        super("/conf/get_conf");
        this.listener = listener;
    }

    @Override
    protected void a(int code, String msg) {
        PullConfigResponse pullConfigResponse = new PullConfigResponse();
        pullConfigResponse.a(code, msg);
        // The listener may be null. The response is then built and dropped.
        h_2 responseCallback = listener;
        if (responseCallback != null) {
            responseCallback.a(pullConfigResponse);
        }
    }

    @Override
    protected void a(int code, JsonResponse data) {
        PullConfigResponse pullConfigResponse = new PullConfigResponse();
        pullConfigResponse.a(code, data);
        h_2 responseCallback = listener;
        if (responseCallback != null) {
            responseCallback.a(pullConfigResponse);
        }
    }

    /**
     * @return 拼接了请求参数的完整请求地址
     */
    @Override
    protected String d() {
        StringBuilder paramsStringBuilder = new StringBuilder();
        // Any failure while building parameters is reported and swallowed. The URL is still
        // returned, possibly with a partial query string or nothing after "?".
        try {
            String appid = d_2.m().q();
            paramsStringBuilder.append("openappid");
            paramsStringBuilder.append("=");
            paramsStringBuilder.append(appid);
            UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();
            paramsStringBuilder.append(b(ePlatform.getEnum(loginRet.platform), loginRet.open_id));
        } catch (Exception ex) {
            StatReporter.report(null, ex);
        }
        return a() + "?" + paramsStringBuilder.toString();
    }
}
