package app.user;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * Contract of a per-platform login module (QQ, WX, guest, cloud free login), reached by its
 * manager through the module's name.
 */
public interface PriteDorManager {
    void setUserListener(UserListener listener);

    void login();

    void logout();

    void loginWithLocalRecord(boolean isAutoLogin);

    void loginWithLaunchRecord();

    void loginWithCloudRecord(UserLoginRet loginRet);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    WakeupRet handleIntent(Intent intent);

    void queryUserInfo(UserRelationListener listener);

    UserLoginRet getLoginRecord();

    /** The platform's own API object (QQ Tencent, WX api, guest platform id). */
    Object getPlatformObject();

    /** The record the platform launched the game with; null where there is none. */
    default UserLoginRet getLaunchRecord() {
        return null;
    }

    /** A fresh record of the platform's own record type. */
    default UserLoginRet newLoginRet() {
        return new UserLoginRet();
    }

    /** Called when a kind of login the platform does not offer is asked for. */
    default void loginNotSupported() {
    }

    /** Login without UI; a platform that does not offer it says so. */
    default void loginInBackground() {
        loginNotSupported();
    }
}
