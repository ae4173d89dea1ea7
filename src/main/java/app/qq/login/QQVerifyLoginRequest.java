/*
 * Builds the GET URL for "/auth/qq_verify_login" from a QQ login token, the channel and offer ids,
 * a login type, two switches and the signed common parameters. The reply is parsed by
 * QQUserCheckResponse for both success and failure, and handed to the listener if it is non-null.
 * setVisitorSwitch must be called before the URL is built, or the default is sent.
 */
package app.qq.login;

import util.JsonResponse;
import util.UrlUtils;
import app.qqlogin.QqLoginRet;
import app.user.PlatformUtils;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.BaseResponse;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import log.Logger2;

public class QQVerifyLoginRequest extends BaseRequest {

    /**
     * This must be non-null when getRequestUrl runs, since its access token, pay token, reg
     * channel and open_id are all read there.
     */
    private QqLoginRet loginToken;
    private int loginType;
    private ResponseCallback listener;

    /**
     * -1 is the unset value, and it is sent as is.
     */
    private int visitorSwitch = -1;

    /**
    反沉迷开关，1或0
     */
    private int zenvaRioSwitch;

    public QQVerifyLoginRequest(int loginType, QqLoginRet loginToken, ResponseCallback listener) {
        super("/auth/qq_verify_login");
        this.loginToken = loginToken;
        this.listener = listener;
        this.imeiEnabled = true;
        this.loginType = loginType;
        // The config flag is read once, at construction. For example, true becomes 1 and false or
        // missing becomes 0. Config changes after that do not affect this request.
        this.zenvaRioSwitch = ConfigReader.getBoolean("YSDK_ZENVARIO_SWITCH", false) ? 1:0;

    }

    @Override
    protected void onFailure(int code, String msg) {
        BaseResponse response = new QQUserCheckResponse();
        response.onFailure(code, msg);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected void onSuccess(int code, JsonResponse json) {
        BaseResponse response = new QQUserCheckResponse();
        response.onSuccess(code, json);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected String getRequestUrl() {
        String param = "";
        YsdkCore core = YsdkCore.getInstance();
        // The query starts with "?", and each later pair is joined by "&". loginType is appended
        // unencoded because it is an int.
        StringBuilder qparam = new StringBuilder();
        qparam.append("?");
        qparam.append("channel");
        qparam.append("=");
        // The channel parameter carries the channel id.
        String channelId = core.getChannelId();
        qparam.append(UrlUtils.encode(channelId));
        qparam.append("&");

        qparam.append("offerid");
        qparam.append("=");
        qparam.append(UrlUtils.encode(core.getOfferId()));
        qparam.append("&");

        qparam.append("atk");
        qparam.append("=");
        qparam.append(UrlUtils.encode(loginToken.accessToken));
        qparam.append("&");

        qparam.append("ptk");
        qparam.append("=");
        qparam.append(UrlUtils.encode(loginToken.payToken));
        qparam.append("&");

        qparam.append("regChannel");
        qparam.append("=");
        qparam.append(UrlUtils.encode(loginToken.getRegChannel()));
        qparam.append("&");

        // Both check flags are fixed at 1, so the server is always asked to check the access token
        // and the pay token.
        qparam.append("isCheckATK");
        qparam.append("=");
        qparam.append("1"); // 检查ATK
        qparam.append("&");

        qparam.append("isCheckPTK");
        qparam.append("=");
        qparam.append("1"); // 检查PTK
        qparam.append("&");

        qparam.append("loginType");
        qparam.append("=");
        qparam.append(loginType);

        // The platform is fixed to QQ. It supplies both the platform name parameter and the
        // platform used for signing.
        ePlatform currentPlatform = ePlatform.QQ;
        String strFinalPlatform = PlatformUtils.getPlatformName(currentPlatform);

        Logger2.debug("final platform:" + strFinalPlatform);

        qparam.append("&");
        qparam.append("platform");
        qparam.append("=");
        qparam.append(UrlUtils.encode(strFinalPlatform));

        //反沉迷开关
        qparam.append("&");
        qparam.append("client_hope_switch");
        qparam.append("=");
        qparam.append(UrlUtils.encode(String.valueOf(zenvaRioSwitch)));

        //游客登录开关
        qparam.append("&");
        qparam.append("visitor_switch");
        qparam.append("=");
        qparam.append(UrlUtils.encode(String.valueOf(visitorSwitch)));

        String signedQuery;
        try {
            // The signed query is appended last, after visitor_switch. If it cannot be built, an
            // empty string is returned instead of a partial URL.
            signedQuery = getRequestBody(currentPlatform, loginToken.open_id);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.doctor("YSDK_DOCTOR", "获取URL通用参数异常");
            return param;
        }

        // For example, with no visitor switch set the URL ends with "&visitor_switch=-1", followed
        // by the signed query.
        param = getUrl() + qparam.append(signedQuery).toString();
        return param;
    }

    /**
     * Must be called before getRequestUrl runs, or -1 is sent.
     */
    public void setVisitorSwitch(int visitor){
        visitorSwitch = visitor;
    }
}
