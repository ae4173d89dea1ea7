package zennorio.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The YYB user's identity handed over by the cloud host: keys "guid" and "openid".
 */
public class YybIdentityInfo {
    public static final YybIdentityInfo EMPTY = new YybIdentityInfo("", "");
    private final String guid;
    private final String openId;

    private YybIdentityInfo(String guid, String openId) {
        this.guid = guid;
        this.openId = openId;
    }

    /** Missing keys read as "". */
    public static YybIdentityInfo fromJson(JSONObject obj) {
        return new YybIdentityInfo(obj.optString("guid"), obj.optString("openid"));
    }

    public String getGuid() {
        return guid;
    }

    public String getOpenId() {
        return openId;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("guid", guid);
            obj.put("openid", openId);
        } catch (JSONException e) {
            // put only fails for non-finite numbers
        }
        return obj.toString();
    }

    @Override
    public String toString() {
        return "YybIdentityInfo{guid='" + guid + "', openId='" + openId + "'}";
    }
}
