package wxauth;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.d_2;
import com.tencent.ysdk.shell.framework.g.a_2;
import com.tencent.ysdk.shell.framework.network.f_2;
import com.tencent.ysdk.shell.framework.network.g_2;
import com.tencent.ysdk.shell.framework.network.h_2;

import app.user.PlatformUtils;

import log.Logger2;

import util.JsonResponse;
import util.UrlUtils;

/**
 * 微信Code验证登录
 */

public class WxVerifyCodeRequest extends f_2 {
    private String code;
    private h_2 callback;
    private int loginType;
    private int zenvaRioSwitch;

    /**
     * The anti-addiction switch is fixed here as 1 or 0 for the life of this request.
     */
    public WxVerifyCodeRequest(String wxAppId, String code, int type, h_2 callback) {
        super("/auth/wx_verify_code");
        this.code = code;
        this.callback = callback;
        e = true;
        this.loginType = type;
        zenvaRioSwitch = a_2.a("YSDK_ZENVARIO_SWITCH", false) ? 1 : 0;
    }

    /**
     * Both result paths give the callback a WxFirstLoginResponse, the same type
     * WxVerifyLoginRequest uses. A null callback drops the result.
     */
    @Override
    protected void a(int retCode, String errorMsg) {
        g_2 response = new WxFirstLoginResponse();
        response.a(retCode, errorMsg);
        if (callback != null) {
            callback.a(response);
        }
    }

    @Override
    protected void a(int code, JsonResponse json) {
        g_2 response = new WxFirstLoginResponse();
        response.a(code, json);
        if (callback != null) {
            callback.a(response);
        }
    }


    /**
     * Returns a() plus the query. channel, code, offerid and loginType are appended as they are.
     * Only platform and client_hope_switch go through UrlUtils.encode.
     */
    @Override
    protected String d() {
        d_2 core = d_2.m();
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append("channel").append("=").append(core.h());
        sb.append("&");
        sb.append("code").append("=").append(code);
        sb.append("&");
        sb.append("offerid").append("=").append(d_2.m().o());
        sb.append("&");
        sb.append("loginType").append("=").append(loginType);

        ePlatform platform = ePlatform.WX;
        String finalPlatform = PlatformUtils.getPlatformName(platform);
        Logger2.debug("final platform:" + finalPlatform);
        sb.append("&");
        sb.append("platform").append("=").append(UrlUtils.encode(finalPlatform));

        // 防沉迷开关
        sb.append("&");
        sb.append("client_hope_switch").append("=").append(UrlUtils.encode(String.valueOf(zenvaRioSwitch)));

        // This class holds no openid, so b gets an empty string. On failure an empty string is
        // returned instead of a URL.
        String commonStr = "";
        try {
            commonStr = b(platform, "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return a() + sb.append(commonStr).toString();
    }
}
