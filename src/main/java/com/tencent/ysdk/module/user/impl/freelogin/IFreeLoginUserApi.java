/*
 * Declares the cloud-game calls the game may make: environment and launch-info checks, the cloud
 * ids, getting and setting the login info string and the platform read from it, a pre-login check
 * returning an int, and sending game events.
 */
package com.tencent.ysdk.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Cloud-game ("free login") API handed to the game.
 */
public interface IFreeLoginUserApi {
    String getCloudBizId();

    String getCloudChannelId();

    String getCloudPlatformId();

    String getLoginInfo();

    ePlatform getLoginPlatformFormInfo();

    boolean isCloudEnv();

    boolean isCloudLaunchInfoValid();

    boolean isDebug();

    int loginBeforeCheck(ePlatform loginPlatform, UserLoginRet loginRet);

    void sendGameEvent(String gameEvent);

    void setLoginInfo(String loginInfo);

    void setupCGLoginInfo();

    boolean userCloudLoginRecord();
}
