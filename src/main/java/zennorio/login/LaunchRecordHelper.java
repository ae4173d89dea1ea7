package zennorio.login;

/**
 * What a cloud-game login mode means (modes as registered in CgHandlerRegistry):
 * 1 cloud-user login, 5 YYB login, 6 platform (QQ/WX) login inside the cloud game; these three
 * log in from the launch info. 4 uses the login record, 7 the cloud login record.
 */
public class LaunchRecordHelper {
    private static final int MODE_CLOUD_USER = 1;
    private static final int MODE_RECORD = 4;
    private static final int MODE_YYB = 5;
    private static final int MODE_PLATFORM = 6;
    private static final int MODE_CLOUD_RECORD = 7;

    /** The login runs from the launch info. */
    public static boolean isLaunchMode(int loginMode) {
        return loginMode == MODE_CLOUD_USER || loginMode == MODE_YYB || loginMode == MODE_PLATFORM;
    }

    public static boolean isRecordMode(int loginMode) {
        return loginMode == MODE_RECORD;
    }

    public static boolean isCloudRecordMode(int loginMode) {
        return loginMode == MODE_CLOUD_RECORD;
    }

    /** The session's cloud user becomes the logged-in user (free login). */
    public static boolean isPriteDorMode(int loginMode) {
        return loginMode == MODE_CLOUD_USER || loginMode == MODE_YYB;
    }

    public static boolean isPlatformLoginMode(int loginMode) {
        return loginMode == MODE_PLATFORM;
    }

    public static boolean isYybMode(int loginMode) {
        return loginMode == MODE_YYB;
    }
}
