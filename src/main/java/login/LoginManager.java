package login;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.stat.StatReporter;
import userapi.UserService;
import errors.ErrorMessages;
import log.Logger2;
import module.BaseUserModule;
import modules.ModuleManager;

/**
 * Facade over the "user" module. While that module is not registered every call only logs, and
 * the getters answer a failed record, ePlatform.None, false or "".
 */
public class LoginManager {
    private static volatile LoginManager instance;
    /** Observers of every login result; UserModule walks this queue after each result. */
    private static final ConcurrentLinkedQueue<LoginListener> listeners = new ConcurrentLinkedQueue<LoginListener>();
    private UserService userModule = null;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public static void addLoginListener(LoginListener listener) {
        listeners.add(listener);
    }

    public static ConcurrentLinkedQueue<LoginListener> getListeners() {
        return listeners;
    }

    /** Sends the game's role info as a stat event under the current login. */
    public static void reportGameRoleInfo(String zone, String rolename, String gamesvr, String level,
                                          long rolegender, long can, long range, HashMap extlist) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (extlist != null) {
            for (Object key : extlist.keySet()) {
                params.put(String.valueOf(key), String.valueOf(extlist.get(key)));
            }
        }
        params.put("zone", zone);
        params.put("rolename", rolename);
        params.put("gamesvr", gamesvr);
        params.put("level", level);
        params.put("rolegender", String.valueOf(rolegender));
        params.put("can", String.valueOf(can));
        params.put("range", String.valueOf(range));
        StatReporter.reportEvent("YSDK_Game_Role_Info", 0, "reportGameRoleInfo", params,
                System.currentTimeMillis(), true);
    }

    /** A found module is cached; a failed lookup is tried again on the next call. */
    private UserService getUserModule(String api) {
        if (userModule == null) {
            BaseUserModule module = ModuleManager.getInstance().getModule("user");
            if (module instanceof UserService) {
                userModule = (UserService) module;
            }
        }
        if (userModule == null) {
            Logger2.warn("YSDK", ErrorMessages.unavailable(api));
        }
        return userModule;
    }

    public void login(ePlatform platform) {
        UserService module = getUserModule("login");
        if (module != null) {
            module.login(platform);
        }
    }

    public void autoLogin() {
        UserService module = getUserModule("autoLogin");
        if (module != null) {
            module.autoLogin();
        }
    }

    /** true: log in with the record the platform launched the game with; false: the local one. */
    public boolean switchUser(boolean useLaunchUser) {
        UserService module = getUserModule("switchUser");
        return module != null && module.loginWithRecord(useLaunchUser);
    }

    public void logout() {
        UserService module = getUserModule("logout");
        if (module != null) {
            module.logout();
        }
    }

    /** Never null: without the module a failed record (ret 1, flag 3100) is returned. */
    public UserLoginRet getLoginRecord() {
        UserService module = getUserModule("getLoginRecord");
        if (module != null) {
            return module.getLoginRet();
        }
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 3100;
        ret.msg = ErrorMessages.unavailable("getLoginRecord");
        return ret;
    }

    /** Copies the current record into result and returns its ret. */
    public int getLoginRecord(UserLoginRet result) {
        fillLoginRet(result);
        return result.ret;
    }

    /** Copies the current record into the caller's blank record. */
    public void fillLoginRet(UserLoginRet result) {
        result.copy(getLoginRecord());
    }

    public ePlatform getPlatform() {
        UserService module = getUserModule("getPlatform");
        return module != null ? module.getLoginPlatform() : ePlatform.None;
    }

    public String getRegisterChannelId() {
        UserService module = getUserModule("getRegisterChannelId");
        return module != null ? module.getRegChannel() : "";
    }

    /** The register channel of the login record, or the install channel while that is the default. */
    public String getRealChannelId() {
        String regChannel = getRegisterChannelId();
        if (YsdkCore.getInstance().isDefaultRegChannel(regChannel)) {
            return YsdkCore.getInstance().getChannelId();
        }
        return regChannel;
    }

    public void setUserListener(UserListener listener) {
        UserService module = getUserModule("setUserListener");
        if (module != null) {
            module.setUserListener(listener);
        }
    }

    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        UserService module = getUserModule("queryUserInfo");
        if (module != null) {
            module.queryUserInfo(platform, listener);
        }
    }

    public void handleIntent(Intent intent) {
        UserService module = getUserModule("handleIntent");
        if (module != null) {
            module.handleIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserService module = getUserModule("onActivityResult");
        if (module != null) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume(Activity activity) {
        UserService module = getUserModule("onResume");
        if (module != null) {
            module.onResume(activity);
        }
    }

    /** The user module keeps no state across a pause, so there is nothing to forward. */
    public void onPause(Activity activity) {
    }
}
