/*
 * Lazily created singleton that forwards guest login, logout and listener calls to the module
 * registered as "user_guest" in ModuleManager, and logs instead when no such module exists.
 * getModule looks the module up and caches it, and setUserListener, login and logout all go
 * through it. getLoginRecord reads only that cache, so it returns a failure record until one of
 * the other calls has found the module.
 */
package guest;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import log.Logger2;
import errors.ErrorMessages;
import module.BaseUserModule;
import modules.ModuleManager;
import app.user.PriteDorManager;

/**
 * 游客登录单例类
 */
@YSDKSupportVersion("1.2.3")
public class GuestLogin {
    private static final String TAG = "YSDK_LOGIN_GUEST";
    /**
     * Volatile, so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile GuestLogin instance = null;
    /**
     * Set only by getModule, and read directly by getLoginRecord, so it stays null until a lookup
     * has succeeded.
     */
    private PriteDorManager guestModule = null;

    private GuestLogin() {

    }

    public static GuestLogin getInstance() {
        // The first check skips locking once the instance exists; the second check, under the
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (GuestLogin.class) {
                if (instance == null) {
                    instance = new GuestLogin();
                }
            }
        }
        return instance;
    }

    /**
     * Caches the first PriteDorManager registered as "user_guest". A missing or differently typed
     * module is not cached, so later calls look it up again.
     */
    private PriteDorManager getModule() {
        if (guestModule != null)   return guestModule;

        BaseUserModule userModule = null;
        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null) {
            userModule = manager.getModule("user_guest");
            if (userModule instanceof PriteDorManager) {
                guestModule = (PriteDorManager)userModule;
            }
        }
        return guestModule;
    }

    public void setUserListener(UserListener listener) {
        PriteDorManager module = getModule();
        if (module != null) {
            module.setUserListener(listener);
        } else {
            Logger2.info(TAG, ErrorMessages.unavailable("setUserListener"));
        }
    }

    public UserLoginRet getLoginRecord() {
        // 只读取已获取的模块，不在此处查找
        PriteDorManager module = guestModule;
        UserLoginRet ret;
        if (module != null) {
            ret = module.getLoginRecord();
        } else {
            // Fallback when no module is cached yet: ret 1 with flag 1005, returned instead of
            // null so callers can always read the fields.
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 1005;
        }
        return ret;
    }


    public void login() {
        PriteDorManager module = getModule();
        if (module != null) {
            module.login();
        } else {
            Logger2.warn(TAG, ErrorMessages.unavailable("login"));
        }
    }


    public void logout() {
        PriteDorManager module = getModule();
        if (module != null) {
            module.logout();
        } else {
            Logger2.warn(TAG, ErrorMessages.unavailable("logout"));
        }
    }
}
