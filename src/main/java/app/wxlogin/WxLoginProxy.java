/*
 * Process-wide singleton that forwards login, logout, record, relation and intent calls to the
 * module registered as "user_wx". getLoginImpl finds that module through ModuleManager and caches
 * it in loginImpl. Once the module is found, later calls skip the lookup; until then, each call
 * tries again. Methods that return a value give null when the module is missing, except
 * getLoginRecord. getWXApi narrows the module's platform object to IWXAPI.
 */
package app.wxlogin;

import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

import app.user.PriteDorManager;
import errors.ErrorMessages;
import module.BaseUserModule;
import modules.ModuleManager;

/**
 * Wraps the module registered as "user_wx". Every call logs an error under YSDK_LOGIN_WX and
 * does nothing more when that module is missing.
 */
@YSDKSupportVersion("1.0.0")
public class WxLoginProxy {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile WxLoginProxy instance;
    private PriteDorManager loginImpl;

    private WxLoginProxy() {
    }

    public static WxLoginProxy getInstance() {
        if (instance == null) {
            synchronized (WxLoginProxy.class) {
                // Checked again under the lock so two threads that both saw null do not each
                // create an instance.
                if (instance == null) {
                    instance = new WxLoginProxy();
                }
            }
        }
        return instance;
    }

    /**
     * 获取微信登录模块的Manager
     *
     * @return 微信登录模块的Manager
     */
    private PriteDorManager getLoginImpl() {
        // Cache hit: once set, loginImpl is returned without asking ModuleManager again.
        if (loginImpl != null) {
            return loginImpl;
        }

        ModuleManager modules = ModuleManager.getInstance();
        if (modules != null) {
            BaseUserModule mod = modules.getModule("user_wx");
            // instanceof rejects both a null result and a module of another type; loginImpl then
            // stays null, and the next call repeats the lookup.
            if (mod instanceof PriteDorManager) {
                loginImpl = (PriteDorManager) mod;
            }
        }
        return loginImpl;
    }

    /**
     * 处理自定义Intent(这里处理了微信自定义的Intent)
     *
     * @return 处理结果WakeupRet，模块不可用时为null
     */
    public WakeupRet handleIntent(Intent intent) {
        PriteDorManager manager = getLoginImpl();
        WakeupRet ret = null;
        if (manager != null) {
            // Whatever the module returns is passed through, including null.
            ret = manager.handleIntent(intent);
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMessages.unavailable("handleIntent"));
        }

        return ret;
    }

    public void loginWithCloudRecord(WxUserLoginRet cloudRecord) {
        PriteDorManager manager = getLoginImpl();
        if (manager != null) {
            // Logs the module's own toString at debug level before delegating.
            Logger.d("YSDK_LOGIN_WX", "loginWithCloudRecord " + manager.toString());
            manager.loginWithCloudRecord(cloudRecord);
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMessages.unavailable("loginWithCloudRecord"));
        }
    }

    /**
     * 设置回调接口，建议调用登录接口前设置
     */
    public void setUserListener(UserListener userListener) {
        PriteDorManager manager = getLoginImpl();
        if (manager != null) {
            manager.setUserListener(userListener);
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMessages.unavailable("setUserListener"));
        }
    }

    /**
     * 实时查好友关系链
     */
    public void queryUserInfo(UserRelationListener listener) {
        PriteDorManager manager = getLoginImpl();
        if (manager != null) {
            manager.queryUserInfo(listener);
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMessages.unavailable("queryUserInfo"));
        }
    }

    public void loginWithLocalRecord(boolean isAutoLogin) {
        PriteDorManager impl = getLoginImpl();

        if (impl != null) {
            Logger.d("YSDK_LOGIN_WX", "wx local login");
            impl.loginWithLocalRecord(isAutoLogin);
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMessages.unavailable("loginWithLocalRecord"));
        }
    }

    public UserLoginRet getLaunchRecord() {
        PriteDorManager manager = getLoginImpl();
        UserLoginRet ret = null;
        if (manager != null) {
            // Returns null when the module is missing, so callers must check before use.
            ret = manager.getLaunchRecord();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMessages.unavailable("getLaunchRecord"));
        }

        return ret;
    }

    /**
     * Unlike getLaunchRecord, this never returns null; a missing module yields a failed record
     * (ret 1, flag 1005), as QqLoginManager's does.
     */
    public UserLoginRet getLoginRecord() {
        PriteDorManager manager = getLoginImpl();
        UserLoginRet ret = null;
        if (manager != null) {
            // The module's record is returned as is; the failure record below is built only when
            // no module was found.
            ret = manager.getLoginRecord();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMessages.unavailable("getLoginRecord"));
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 1005;
        }

        return ret;
    }

    public IWXAPI getWXApi() {
        PriteDorManager manager = getLoginImpl();
        Object wxApi = null;
        if (manager != null) {
            // The module exposes its API as a plain Object; the type check below decides what
            // callers get.
            wxApi = manager.getPlatformObject();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMessages.unavailable("getWXApi"));
        }

        // Both a missing module and a platform object that is not an IWXAPI give null.
        if (wxApi instanceof IWXAPI) {
            return (IWXAPI) wxApi;
        } else {
            return null;
        }
    }

    public void login() {
        PriteDorManager manager = getLoginImpl();
        if (manager != null) {
            Logger.d("YSDK_LOGIN_WX", "wx login");
            manager.login();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMessages.unavailable("login"));
        }
    }

    public void loginWithLaunchRecord() {
        PriteDorManager manager = getLoginImpl();
        if (manager != null) {
            manager.loginWithLaunchRecord();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMessages.unavailable("loginWithLaunchRecord"));
        }
    }

    public void logout() {
        PriteDorManager manager = getLoginImpl();

        if (manager != null) {
            manager.logout();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMessages.unavailable("logout"));
        }
    }
}
