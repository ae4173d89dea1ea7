/*
 * Singleton that stands between the game-facing login API and the module registered as
 * "user_free_login". It reaches that module under two types: as PriteDorManager for login, logout
 * and records, and as CgUserInterface for cloud-game queries. Each is looked up lazily and cached
 * once found. When a lookup fails, the login calls only log a warning, and the queries return "",
 * false or a fallback record. The instance registers itself as the proxy's UserListener, so login
 * results pass through OnLoginNotify before reaching the game's listener. setLoginInfo parses the
 * raw login string into cgLoginInfo and the open id that PriteDorRet later reads.
 */
package app.pritedor;

import app.user.CgUserInterface;
import app.user.PriteDorManager;

import zennorio.login.CgDebugDialog;
import zennorio.login.CgDebugInfo;
import zennorio.login.CgInfo;
import zennorio.login.CgInfoParser;
import zennorio.login.CgInitInfo;
import zennorio.login.CgLog;
import zennorio.login.DynamicLoader;
import zennorio.login.LaunchRecordHelper;
import zennorio.login.YybInfoReporter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.framework.YsdkCore;

import log.Logger2;
import util.thread.ThreadManager;

import errors.ErrorMessages;

import modules.BaseModule;
import modules.ModuleManager;

@YSDKSupportVersion("1.3.3")
public class PriteDorUserManager implements UserListener, IFreeLoginUserApi {

    /**
     * The game's listener; when it is null, forwarded notifications are dropped.
     */
    private UserListener userListener;
    /**
     * Platform passed to the latest login or loginWithMemory call; OnLoginNotify stamps it onto
     * each result once it is set.
     */
    private ePlatform selectedPlatform;
    /**
     * Both this and cgUserInterface come from the same "user_free_login" module, so each is set
     * only if that module implements the matching type.
     */
    private PriteDorManager loginProxy;
    private CgUserInterface cgUserInterface;
    /**
     * Last result seen by OnLoginNotify; loginBeforeCheck copies it into the caller's object.
     */
    private UserLoginRet lastLoginRet;
    private String priteDorOpenId;
    private int loginState;
    private String priteDorToken;
    private ePlatform loginPlatform = ePlatform.QQ;
    /**
     * Raw login string from setLoginInfo, null until then; isLoginInfoValid treats null or empty
     * as invalid.
     */
    private String loginInfo;
    /**
     * Starts as the empty info so readers such as setupCGLoginInfo never get null before
     * setLoginInfo runs.
     */
    private CgInfo cgLoginInfo = CgInfo.getEmpty();
    private static volatile PriteDorUserManager instance;

    private PriteDorUserManager() {
    }


    public static PriteDorUserManager getInstance() {
        if (instance == null) {
            synchronized (PriteDorUserManager.class) {
                if (instance == null) {
                    instance = new PriteDorUserManager();
                }
            }
        }
        return instance;
    }


    /**
     * A failed lookup leaves the field null, so the module manager is searched again on the next
     * call.
     */
    private CgUserInterface getCgUserInterface() {
        if (null != cgUserInterface) {
            return cgUserInterface;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (null != moduleManager) {
            BaseModule baseLibService = moduleManager.getModule("user_free_login");
            if (baseLibService instanceof CgUserInterface) {
                cgUserInterface = (CgUserInterface) baseLibService;
            }
        }

        return cgUserInterface;

    }

    private PriteDorManager getLoginProxy() {
        if (null != loginProxy) {
            return loginProxy;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (null != moduleManager) {
            BaseModule baseLibService = moduleManager.getModule("user_free_login");
            if (baseLibService instanceof PriteDorManager) {
                loginProxy = (PriteDorManager) baseLibService;
            }
        }
        return loginProxy;
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // The result is stored before it is changed, but it is the same object, so lastLoginRet
        // also carries the replaced platform.
        this.lastLoginRet = ret;
        if (null != ret && null != selectedPlatform) {
            ret.platform = selectedPlatform.val();
        }
        Logger2.info("YSDK_LOGIN", "OnLoginNotify>>>");
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet relation) {
        if (userListener != null) {
            userListener.OnRelationNotify(relation);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        if (userListener != null) {
            userListener.OnWakeupNotify(ret);
        }
    }

    @NonNull
    public CgInfo getCgLoginInfo() {
        // Falls back to the empty info if parsing stored null, so callers never receive null.
        return null == cgLoginInfo ? CgInfo.getEmpty() : cgLoginInfo;
    }


    /**
     * Stores the game's listener and registers this object with the proxy, so proxy results reach
     * OnLoginNotify first. Without a proxy, the listener is still stored but this object is not
     * registered anywhere.
     */
    public void setUserListener(UserListener listener) {
        this.userListener = listener;
        PriteDorManager proxy = getLoginProxy();
        if (proxy != null) {
            proxy.setUserListener(this);
        } else {
            Logger2.warn("YSDK_LOGIN_FREE", ErrorMessages.unavailable("setUserListener"));
        }
    }


    public void loginWithLocalRecord(boolean permissions) {
        PriteDorManager proxy = getLoginProxy();
        if (proxy != null) {
            proxy.loginWithLocalRecord(permissions);
        } else {
            Logger2.warn("YSDK_LOGIN_FREE", ErrorMessages.unavailable("loginWithLocalRecord"));
        }
    }

    /**
     * Same check as isLoginInfoValid, without reporting the outcome.
     */
    public boolean isLoginValid(int platform) {
        return isLoginInfoValid(platform, false);
    }


    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        PriteDorManager proxy = getLoginProxy();
        if (proxy != null) {
            return proxy.onActivityResult(requestCode, resultCode, data);
        }
        Logger2.warn("YSDK_LOGIN_FREE", ErrorMessages.unavailable("onActivityResult"));
        return false;
    }


    public boolean isLoginInfoValid(int platform, boolean reportResult) {
        // The raw string is not parsed here. For example, any non-empty loginInfo with QQ is
        // valid, while an empty loginInfo, or any string with Guest, is invalid.
        boolean isValid = !TextUtils.isEmpty(loginInfo) && platform != ePlatform.Guest.val();
        Logger2.debug("YSDK", "isLoginInfoVaild>>>isValid:" + isValid
                + ", mLoginInfo:" + loginInfo
                + ", platform:" + platform);
        // 上报参数校验的结果
        if (reportResult) {
            PriteDorRet processRet = new PriteDorRet();
            // ret stays -1 in both cases; only the flag tells them apart (103103 valid, 103102
            // invalid). The timestamp is in whole seconds.
            processRet.ret = -1;
            processRet.flag = isValid ? 103103 : 103102;
            processRet.msg = isValid ? "login info is valid" : "login info is inValid, platform" + platform + ", loginInfo:" + loginInfo;
            PriteDorUserModule.reportPriteDorEvent(processRet, System.currentTimeMillis() / 1000);
        }
        return isValid;

    }


    /**
     * The parameter shadows the loginPlatform field; the result is false when no CgUserInterface
     * is available, otherwise whatever innerLogin returns.
     */
    public boolean cgInnerLogin(ePlatform loginPlatform) {
        Logger2.info("YSDK_CG_LOGIN", "cgInnerLogin " + loginPlatform.pfStr());
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface == null) {
            Logger2.warn("YSDK", "cgInnerLogin is null");
            return false;
        }
        return cgInterface.innerLogin(loginPlatform);
    }

    @Override
    public String getCloudBizId() {
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface == null) {
            return "";
        }
        return cgInterface.getCloudBizId();
    }

    @Override
    public String getCloudChannelId() {
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface == null) {
            return "";
        }
        return cgInterface.getCloudChannelId();
    }

    @Override
    public String getCloudPlatformId() {
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface == null) {
            return "";
        }
        return cgInterface.getCloudPlatformId();
    }

    @Override
    public String getLoginInfo() {
        return loginInfo;
    }

    @Override
    public ePlatform getLoginPlatformFormInfo() {
        return loginPlatform;
    }


    public void login(ePlatform pf) {
        // The platform is recorded even when the proxy is missing, so a later notification still
        // gets it.
        this.selectedPlatform = pf;
        PriteDorManager proxy = getLoginProxy();
        if (proxy != null) {
            proxy.login();
        } else {
            Logger2.warn("YSDK_LOGIN_FREE", ErrorMessages.unavailable("login"));
        }
    }

    @Override
    public boolean isCloudEnv() {
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface == null) {
            return false;
        }
        boolean isCloudEnv = cgInterface.isCloudEnv();
        Logger2.info("YSDK_CG_LOGIN", "isCloudEnv= " + isCloudEnv);
        return isCloudEnv;
    }

    @Override
    public boolean isCloudLaunchInfoValid() {
        return CgInfo.isValidInfo(cgLoginInfo)
                && LaunchRecordHelper.isLaunchMode(cgLoginInfo.getLoginMode());
    }

    @Override
    public boolean isDebug() {
        return YsdkCore.getInstance().isDebugMode();
    }


    public UserLoginRet getLoginRecord() {
        PriteDorManager proxy = getLoginProxy();
        if (proxy != null) {
            return proxy.getLoginRecord();
        }
        Logger2.info("YSDK_LOGIN", "getLoginRecord>>>null");
        // Fallback record with ret 1 and flag 1005 so callers get a non-null object when no proxy
        // is available.
        UserLoginRet loginRet = new UserLoginRet();
        loginRet.ret = 1;
        loginRet.flag = 1005;
        return loginRet;
    }


    public void loginWithMemory(ePlatform pf) {
        this.selectedPlatform = pf;
        PriteDorManager proxy = getLoginProxy();
        if (proxy != null) {
            proxy.loginInBackground();
        } else {
            Logger2.warn("YSDK_LOGIN_FREE", ErrorMessages.unavailable("loginWithMemory"));
        }
    }

    @Override
    public int loginBeforeCheck(ePlatform loginPlatform, UserLoginRet proxyLoginRet) {
        // The copy below reads lastLoginRet as it stands once loginWithMemory returns; what it
        // holds depends on whether the proxy has called OnLoginNotify by then.
        loginWithMemory(loginPlatform);
        if (null != proxyLoginRet) {
            proxyLoginRet.copy(lastLoginRet);
        }
        Logger2.info("YSDK_LOGIN", "loginBeforeCheck return");
        // Returns 0 when the caller passed no object to fill; otherwise the copied result's
        // platform.
        return null == proxyLoginRet ? 0 : proxyLoginRet.platform;
    }

    public String getPriteDorOpenId() {
        return priteDorOpenId;
    }

    public String getPriteDorToken() {
        return priteDorToken;
    }

    public int getLoginState() {
        return loginState;
    }


    public void loginWithLaunchRecord() {
        PriteDorManager proxy = getLoginProxy();
        if (proxy != null) {
            proxy.loginWithLaunchRecord();
        } else {
            Logger2.warn("YSDK_LOGIN_FREE", ErrorMessages.unavailable("loginWithLaunchRecord"));
        }
    }

    public void logout() {
        PriteDorManager proxy = getLoginProxy();
        if (proxy != null) {
            proxy.logout();
        } else {
            Logger2.warn("YSDK_LOGIN_FREE", ErrorMessages.unavailable("logout"));
        }
    }

    @Override
    public void sendGameEvent(String gameEvent) {
        CgUserInterface userInterface = getCgUserInterface();
        if (null == userInterface) {
            Logger2.warn("YSDK", "sendGameEvent but cgUserInterface is null");
            return;
        }
        userInterface.sendGameEvent(gameEvent);
    }

    @Override
    public void setLoginInfo(String loginInfo) {
        // The order matters: the open id must be set from the parsed info before
        // PriteDorRet.fromPriteDorInfo reads it, and the interface is filled before the start
        // options are acted on.
        Logger2.info("YSDK_LOGIN", "setLoginInfo>>>" + loginInfo);
        this.loginInfo = loginInfo;
        CgInfoParser cgInfoParser = new CgInfoParser();
        cgLoginInfo = cgInfoParser.parse(loginInfo);
        priteDorOpenId = cgLoginInfo.getCloudUserId();
        YybInfoReporter.reportYybInfo("PriteDorInfoActivity", cgLoginInfo.getYybIdentityInfo());
        Logger2.info("YSDK_CG_LOGIN", "cgInfo= " + cgLoginInfo.toString());
        CgUserInterface cgInterface = getCgUserInterface();
        if (null != cgInterface) {
            cgInterface.fillCgInfo(cgLoginInfo);
        }
        Logger2.info("YSDK_CG_LOGIN", "fill cgInfo");
        // The same login info carries the start options and, in debug mode, fills the debug panel.
        if (CgInitInfo.parse(loginInfo).isDynamicLoadOkhttp()) {
            DynamicLoader.loadOkhttp();
        }
        if (isDebug()) {
            // The activity is captured on the calling thread and the dialog is built and shown on
            // the main thread, since it is UI work.
            final Activity activity = YsdkCore.getInstance().getCurrentActivity();
            ThreadManager.getInstance().postToMain(() -> new CgDebugDialog(activity, CgDebugInfo.parse(loginInfo)).show());
        }
    }

    /**
     * Uses cgLoginInfo as last parsed; before setLoginInfo, that is the empty info.
     */
    @Override
    public void setupCGLoginInfo() {
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface == null) {
            Logger2.warn("YSDK", "setupCGLoginInfo but cgUserInterface is null");
            return;
        }
        cgInterface.loginWithCgInfo(cgLoginInfo);
    }

    @Override
    public boolean userCloudLoginRecord() {
        // Both this and isCloudLaunchInfoValid require valid info first. This one then accepts
        // either record mode, while the other accepts only launch mode.
        boolean use = CgInfo.isValidInfo(cgLoginInfo)
                && (LaunchRecordHelper.isRecordMode(cgLoginInfo.getLoginMode()) || LaunchRecordHelper.isCloudRecordMode(cgLoginInfo.getLoginMode()));
        CgLog.info("userCloudLoginRecord= " + use);
        return use;
    }

}
