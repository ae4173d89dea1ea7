/*
 * Wraps a config-fetch result. parseResponse stores the raw JsonResponse, lets the base class
 * process its status fields, and only then extracts sdk_conf. getSdkConf returns null both on
 * failure and when the expected path is absent.
 */
package config;

import com.tencent.ysdk.shell.framework.network.BaseResponse;

import log.Logger2;

import util.JsonResponse;

import org.json.JSONObject;

/**
 * Keeps the raw response. The "sdk_conf" object under "data" is kept only when the inherited field
 * ret is 0.
 */
public class PullConfigResponse extends BaseResponse {

    private JSONObject sdkConf;
    private JsonResponse response;

    /**
     * 解析返回内容中的 sdk_conf
     *
     */
    private void parseSdkConf(JsonResponse data) {
        // Each early return leaves sdkConf null: null data, no data key, data not an object, or no
        // sdk_conf key. optJSONObject also yields null when sdk_conf is not an object.
        if (null == data) {
            return;
        }
        if (!data.has("data")) {
            return;
        }
        JSONObject dataObj = data.optJSONObject("data");
        if (null == dataObj) {
            return;
        }
        if (!dataObj.has("sdk_conf")) {
            return;
        }
        sdkConf = dataObj.optJSONObject("sdk_conf");
    }

    @Override
    public void parseResponse(JsonResponse data) {
        response = data;
        // ret is read only after parseBase has processed the same data.
        super.parseBase(data);
        //请求成功时才解析配置数据
        if (this.ret == 0) {
            parseSdkConf(data);
        } else {
            Logger2.error("YSDK_RSP", "PullNewConfigResponse failed: " + data.toString());
        }
    }

    public JsonResponse getResponse() {
        return response;
    }

    public JSONObject getSdkConf() {
        return sdkConf;
    }
}
