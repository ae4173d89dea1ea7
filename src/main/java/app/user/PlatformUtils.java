package app.user;

import com.tencent.ysdk.framework.common.ePlatform;

import app.pritedor.PriteDorUserManager;

/**
 * Platform ids sent to the server. In a cloud game they come from the cloud session.
 */
public class PlatformUtils {

    /** The platform value of a login request: the cloud platform id in a cloud game. */
    public static String getPlatformName(ePlatform platform) {
        if (PriteDorUserManager.getInstance().isCloudEnv()) {
            return getMidasPlatformId();
        }
        return platform.pfStr();
    }

    /** The prefix that a cloud login's pf carries for payment. */
    public static String getMidasPlatformId() {
        return PriteDorUserManager.getInstance().getCloudPlatformId();
    }

    public static String getCloudBusinessPlatformId() {
        return PriteDorUserManager.getInstance().getCloudBizId();
    }
}
