/*
 * Contract between login.LoginManager and the "user" module. It covers starting a login (by
 * platform, automatically, from the stored record, or again), forwarding activity and intent
 * callbacks, registering the game's listener, querying relations, pushing a login result out, and
 * reading the current result, platform and registration channel.
 */
package userapi;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

/**
 * What the "user" module offers to login.LoginManager.
 */
public interface UserService {
    void relogin();

    String getRegChannel();

    void init();

    void logout();

    void onActivityCreated(Activity activity);

    void handleIntent(Intent intent);

    UserLoginRet getLoginRet();

    void onResume(Activity activity);

    void setUserListener(UserListener listener);

    void queryUserInfo(ePlatform platform, UserRelationListener listener);

    void autoLogin();

    ePlatform getLoginPlatform();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean loginWithRecord(boolean autoLogin);

    void login(ePlatform platform);

    ePlatform getInitialPlatform();

    void notifyLogin(UserLoginRet loginRet);
}
