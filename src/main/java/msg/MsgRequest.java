package msg;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import log.Logger2;
import util.JsonResponse;
import util.UrlUtils;

/**
 * Request for "/msgbox/get_msg": the messages of one scene for the logged-in player, less those
 * whose ids were used up ("_"-joined). Both outcomes reach the callback as a MsgResponse.
 */
public class MsgRequest extends BaseRequest {
    /** When the messages are asked for: after a login, after a paid or a failed payment. */
    public enum Scene {
        login, afterpay, afterpayFailed
    }

    private final Scene scene;
    private final ePlatform platform;
    private final String openId;
    private final String token;
    private final String usedIds;
    private final ResponseCallback callback;
    private String errorCode = "";

    public MsgRequest(Scene scene, ePlatform platform, String openId, String token, String usedIds,
                      ResponseCallback callback) {
        super("/msgbox/get_msg");
        this.scene = scene;
        this.platform = platform;
        this.openId = openId;
        this.token = token;
        this.usedIds = usedIds;
        this.callback = callback;
    }

    /** The payment's result code, sent with an after-pay request. */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    protected void onSuccess(int ret, JsonResponse json) {
        MsgResponse response = new MsgResponse();
        response.onSuccess(ret, json);
        callback.onResponse(response);
    }

    @Override
    protected void onFailure(int errorCode, String msg) {
        MsgResponse response = new MsgResponse();
        response.onFailure(errorCode, msg);
        callback.onResponse(response);
    }

    @Override
    protected String getRequestUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("?scene=").append(scene.name());
        sb.append("&atk=").append(UrlUtils.encode(token));
        sb.append("&msg_ids=").append(UrlUtils.encode(usedIds));
        sb.append("&pay_errorcode=").append(UrlUtils.encode(errorCode));
        try {
            sb.append(getRequestBody(platform, openId));
        } catch (Exception e) {
            Logger2.warn("YSDK MSGBOX", "get_msg params: " + e);
            return "";
        }
        return getUrl() + sb.toString();
    }
}
