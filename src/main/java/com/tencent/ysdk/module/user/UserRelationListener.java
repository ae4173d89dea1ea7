package com.tencent.ysdk.module.user;

/**
 * Listener for one profile (relation) query.
 */
public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet relationRet);
}
