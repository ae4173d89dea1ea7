package config;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

/**
 * Full URLs of the sandbox pay requests, by request name, on the SDK's server (YSDK_URL).
 */
public class UrlConfig {
    private static final Map<String, String> PATHS = new HashMap<String, String>();

    static {
        PATHS.put("GetMidasOfferid", "/pay/get_midas_offerid");
        PATHS.put("PayInfoEncode", "/pay/pay_info_encode");
    }

    /** "" for a name that has no path. */
    public static String getUrl(String name) {
        String path = PATHS.get(name);
        return path == null ? "" : YsdkCore.getInstance().getServerUrl() + path;
    }
}
