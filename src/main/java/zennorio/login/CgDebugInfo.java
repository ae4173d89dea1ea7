/*
 * Parses a JSON debug string into four string fields (guid, open id, device id and extra data)
 * that the debug dialog shows. Empty input or the literal none yields one shared instance in which
 * every field is an empty string.
 */
package zennorio.login;

import android.text.TextUtils;

import org.json.JSONObject;

import log.Logger2;

public class CgDebugInfo {
    private static final CgDebugInfo EMPTY = new CgDebugInfo();
    private String guid = "";
    private String deviceId = "";
    private String extraData = "";
    private String openId = "";

    private CgDebugInfo() {
    }

    /**
     * Malformed JSON is logged and returns a new instance whose fields stay empty, not the shared
     * EMPTY. A key missing from valid JSON gives an empty string through optString. The open id is
     * read from the lower-case key openid.
     */
    public static CgDebugInfo parse(String debugInfo) {
        if (TextUtils.isEmpty(debugInfo) || "none".equals(debugInfo)) {
            return EMPTY;
        }
        CgDebugInfo ret = new CgDebugInfo();
        try {
            JSONObject obj = new JSONObject(debugInfo);
            ret.guid = obj.optString("guid");
            ret.openId = obj.optString("openid");
            ret.deviceId = obj.optString("deviceId");
            ret.extraData = obj.optString("extraData");
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "parseCGDebugInfo fail." + e.getMessage());
        }
        return ret;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getGuid() {
        return guid;
    }

    public String getOpenId() {
        return openId;
    }
}
