/*
 * Declares what the cloud-game side supplies: the cloud session's ids, a check for the cloud
 * environment, login entry points, and a way to send JSON events to the host.
 */
package app.user;

import com.tencent.ysdk.framework.common.ePlatform;

import zennorio.login.CgInfo;

/**
 * Cloud-game side of the free-login module, used by PriteDorUserManager.
 */
public interface CgUserInterface {
    boolean innerLogin(ePlatform platform);

    String getCloudBizId();

    String getCloudChannelId();

    String getCloudPlatformId();

    boolean isCloudEnv();

    void sendGameEvent(String jsonStr);

    void fillCgInfo(CgInfo cgInfo);

    void loginWithCgInfo(CgInfo cgInfo);
}
