package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;

import java.lang.reflect.Field;
import java.util.Map;

import backend.LocalBackend;
import module.BaseUserModule;
import modules.ModuleManager;
import userapi.UserService;

/**
 * Test double of the "user" module, which is not in the build: it holds one QQ login record, so
 * LoginManager.getLoginRecord() answers a logged-in player. ModuleManager outlives the tests, so
 * each test that logs in calls logOut() afterwards.
 */
class TestUserModule extends BaseUserModule implements UserService {
    final UserLoginRet record = new UserLoginRet();

    /** Registers the module as "user" with a successful QQ login of openId. */
    static TestUserModule logIn(String openId) throws ReflectiveOperationException {
        TestUserModule user = new TestUserModule();
        user.record.platform = ePlatform.QQ.val();
        user.record.open_id = openId;
        UserToken token = new UserToken();
        token.type = 1;
        token.value = LocalBackend.issueToken(openId);
        user.record.token.add(token);
        modules().put("user", user);
        return user;
    }

    static void logOut() throws ReflectiveOperationException {
        modules().remove("user");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BaseUserModule> modules() throws ReflectiveOperationException {
        Field f = ModuleManager.class.getDeclaredField("modules");
        f.setAccessible(true);
        return (Map<String, BaseUserModule>) f.get(ModuleManager.getInstance());
    }

    public UserLoginRet getLoginRet() {
        return record;
    }

    public ePlatform getLoginPlatform() {
        return ePlatform.QQ;
    }

    public String getRegChannel2() {
        return "";
    }

    public void relogin() {
    }

    public void logout() {
    }

    public void onActivityCreated(Activity activity) {
    }

    public void handleIntent(Intent intent) {
    }

    public void onResume(Activity activity) {
    }

    public void setUserListener(UserListener listener) {
    }

    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
    }

    public void autoLogin() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean loginWithRecord(boolean autoLogin) {
        return false;
    }

    public void login(ePlatform platform) {
    }

    public ePlatform getInitialPlatform() {
        return ePlatform.QQ;
    }

    public void notifyLogin(UserLoginRet loginRet) {
    }
}
