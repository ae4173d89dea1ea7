package com.tencent.ysdk.module.user;

/**
 * The game's listener for login, profile and wake-up results.
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnRelationNotify(UserRelationRet relationRet);

    void OnWakeupNotify(WakeupRet wakeupRet);
}
