package zennorio.login;

import org.json.JSONObject;

/**
 * The YYB client behind a cloud game, from the launch extra data: keys "guid", "versionName" and
 * "isFrameworkValid" (int, nonzero means its plugin framework can take cloud payments).
 */
public class YybInfo {
    /** No YYB data: empty guid, and a framework that does not count as valid. */
    public static final YybInfo EMPTY = new YybInfo();
    private String guid = "";
    private String versionName = "";
    private boolean frameworkValid = false;

    private YybInfo() {
    }

    public static YybInfo parse(JSONObject obj) {
        YybInfo ret = new YybInfo();
        ret.guid = obj.optString("guid");
        ret.versionName = obj.optString("versionName");
        ret.frameworkValid = obj.optInt("isFrameworkValid") != 0;
        return ret;
    }

    /** The YYB guid (sent as yyb_guid). */
    public String getEmpty() {
        return guid;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isFrameworkValid() {
        return frameworkValid;
    }

    @Override
    public String toString() {
        return "YybInfo{guid='" + guid + "', versionName='" + versionName
                + "', frameworkValid=" + frameworkValid + "}";
    }
}
