/*
 * Parses the upload reply: parseBase reads the common fields, then imgUrl is taken from the JSON.
 */
package iconshare;

import com.tencent.ysdk.shell.framework.network.BaseResponse;

import util.JsonResponse;

/**
 * Reply of "/share/upload_pic": {"ret":0,"imgUrl":"<where the picture is served>"}.
 */
public class ShareIconResponse extends BaseResponse {
    /**
     * Stays "" until parseResponse sets it.
     */
    public String imgUrl = "";

    @Override
    public void parseResponse(JsonResponse json) {
        parseBase(json);
        imgUrl = json.optString("imgUrl");
    }

    @Override
    public String toString() {
        return "ShareIconResponse{" + super.toString() + ", imgUrl=" + imgUrl + "}";
    }
}
