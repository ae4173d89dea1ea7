package adprotocol;

import com.tencent.ysdk.shell.framework.network.BaseResponse;

import util.JsonResponse;

/**
 * Reply of "/ad/get_ad": {"ret":0,"ad_info":{"image_url","action_url","start_time","end_time"}}.
 * adInfo is never null; without a usable "ad_info" its URLs are empty.
 */
public class AdResponse extends BaseResponse {
    public AdInfo adInfo = new AdInfo(null);

    @Override
    public void parseResponse(JsonResponse json) {
        parseBase(json);
        if (ret == 0) {
            adInfo = new AdInfo(json.optJSONObject("ad_info"));
        }
    }

    @Override
    public String toString() {
        return "AdResponse{" + super.toString() + ", adInfo=" + adInfo + "}";
    }
}
