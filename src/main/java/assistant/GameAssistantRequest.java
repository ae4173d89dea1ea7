/*
 * Fetches the float ball's config for one player, identified by platform, open id and token, from
 * a given source type. Each outcome becomes a GameAssistantResponse that goes to the callback. The
 * query holds the encoded token, the source type and the getRequestBody parameters.
 */
package assistant;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import log.Logger2;
import util.JsonResponse;
import util.UrlUtils;

/**
 * Request for "/icon/get_game_assistant": the float ball's config for the logged-in player. Both
 * outcomes reach the callback as a GameAssistantResponse.
 */
public class GameAssistantRequest extends BaseRequest {
    private final ePlatform platform;
    private final String openId;
    private final String token;
    private final int sourceType;
    private final ResponseCallback callback;

    public GameAssistantRequest(ePlatform platform, String openId, String token, int sourceType,
                                ResponseCallback callback) {
        super("/icon/get_game_assistant");
        this.platform = platform;
        this.openId = openId;
        this.token = token;
        this.sourceType = sourceType;
        this.callback = callback;
    }

    @Override
    protected void onSuccess(int ret, JsonResponse json) {
        GameAssistantResponse response = new GameAssistantResponse();
        response.onSuccess(ret, json);
        // callback must not be null: unlike the anti-addiction requests, this class does not check
        // it.
        callback.onResponse(response);
    }

    @Override
    protected void onFailure(int errorCode, String msg) {
        GameAssistantResponse response = new GameAssistantResponse();
        response.onFailure(errorCode, msg);
        callback.onResponse(response);
    }

    @Override
    protected String getRequestUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("?atk=").append(UrlUtils.encode(token));
        // sourceType is an int and is appended without encoding, for example "&source_type=2".
        sb.append("&source_type=").append(sourceType);
        try {
            sb.append(getRequestBody(platform, openId));
        } catch (Exception e) {
            Logger2.warn("YSDK ICON", "get_game_assistant params: " + e);
            // A failure building the common parameters gives an empty URL.
            return "";
        }
        return getUrl() + sb.toString();
    }
}
