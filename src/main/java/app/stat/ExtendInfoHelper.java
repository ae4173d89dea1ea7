package app.stat;

import app.pritedor.PriteDorUserManager;

/**
 * Value of the "ysdk_extend_info" stat key, a small JSON text, e.g. {"is_cloud_env":"0"}.
 */
public class ExtendInfoHelper {

    public static String getExtendInfo() {
        return "{\"is_cloud_env\":\"" + (PriteDorUserManager.getInstance().isCloudEnv() ? "1" : "0") + "\"}";
    }
}
