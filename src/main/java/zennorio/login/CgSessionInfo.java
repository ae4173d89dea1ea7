/*
 * Snapshot of a CgInfo for one session: from copies the cloud user id and token, the platform and
 * the login mode out of the given info and keeps a reference to the info itself. The timestamp and
 * the two extra strings are set separately and default to 0 and empty strings.
 */
package zennorio.login;

import com.tencent.ysdk.framework.common.ePlatform;

public class CgSessionInfo {
    private CgInfo info;
    private String cloudUserId;
    private String cloudUserToken;
    private ePlatform platform;
    private int loginMode;
    private long timestamp;
    private String extraOne = "";
    private String extraTwo = "";

    /**
     * info must not be null, because its getters are called at once. The timestamp stays 0 until
     * setTimestamp is called.
     */
    public static CgSessionInfo from(CgInfo info) {
        CgSessionInfo ret = new CgSessionInfo();
        ret.info = info;
        ret.cloudUserId = info.getCloudUserId();
        ret.cloudUserToken = info.getCloudUserToken();
        ret.platform = info.getPlatform();
        ret.loginMode = info.getLoginMode();
        return ret;
    }

    public String getCloudUserToken() {
        return cloudUserToken;
    }


    public void setExtraOne(String extraOne) {
        this.extraOne = extraOne;
    }

    public CgInfo getInfo() {
        return info;
    }

    public void setExtraTwo(String extraTwo) {
        this.extraTwo = extraTwo;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public String getExtraTwo() {
        return extraTwo;
    }

    public ePlatform getPlatform() {
        return platform;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
