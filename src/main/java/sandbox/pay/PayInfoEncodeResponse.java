/*
 * Reads a PayInfoEncode reply, keeping the "payInfoVertifyMsg" object under "data" as JSON text
 * and the top-level "code".
 */
package sandbox.pay;

import com.tencent.ysdk.shell.framework.network.BaseResponse;

import util.JsonResponse;

import org.json.JSONException;

import log.Logger2;

public class PayInfoEncodeResponse extends BaseResponse {

    /**
     * Stays at its default of 0 until parseResponse reads it.
     */
    public int code;
    public String payInfoVerifyMsg;

    @Override
    public void parseResponse(JsonResponse json) {
        Logger2.info("sandbox_pay", "parseJson: " + json.toString());
        try {
            payInfoVerifyMsg = json.getJSONObject("data").getJSONObject("payInfoVertifyMsg").toString();
            code = json.getInt("code");
        } catch (JSONException e) {
            Logger2.logException("sandbox_pay", e);
        }
    }

    // a non-zero code means the server rejected the request
    public boolean isFailed() {
        return code != 0;
    }

}
