/*
 * Routes user login, wakeup and relation results between several login backends (the QQ, WX and
 * guest managers and PriteDorUserManager) and the game. init registers one inner listener with
 * each backend. Each listener rewrites the backend's flag into the module's own codes, may update
 * loginPlatform, and calls dispatchLoginRet. That method notifies LoginManager observers on the
 * calling thread and posts a message to a Handler on YSDK looper 0, which passes the result to the
 * game's UserListener or to the native bridge. handleIntent stores a one-shot wakeupLoginType that
 * onResume consumes. init must run before anything is dispatched, because the handler is created
 * there.
 */
package app.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.pritedor.PriteDorUserManager;
import app.pipe.PipeConnection;
import app.qqlogin.QqLoginManager;
import app.wxlogin.WxLoginProxy;
import zennorio.login.CgLoginReporter;
import sandbox.AppConfig;
import guest.GuestLogin;
import log.Logger2;
import util.StringUtils;
import module.BaseUserModule;
import login.LoginListener;
import login.LoginManager;
import userapi.UserService;
import ysdk.jiwan.JiWanManager;
import nativebridge.NativeUserListener;

public class UserModule extends BaseUserModule implements UserService {
    /**
     * Platform whose stored record getLoginRet and loginWithLocalRecord read. init picks it from
     * the stored records, login() sets it directly, the QQ and WX listeners set it on success, and
     * dispatchLoginRet sets it from the platform of every non-null result, failures included.
     */
    private ePlatform loginPlatform;
    /**
     * Platform of the last wakeup intent that the QQ or WX manager recognised; loginWithLastRecord
     * uses it to choose which launch record to log in with.
     */
    private ePlatform intentPlatform;
    private ePlatform initialPlatform;
    private UserListener userListener;
    /**
     * One-shot code written by handleIntent and read by onResume; only 103002 triggers a
     * launch-record login, and both onResume and loginWithRecord reset it to 103004.
     */
    private int wakeupLoginType;
    /**
     * Created in init; every post of a login, wakeup or relation message needs it to be non-null.
     */
    private Handler handler;
    /**
     * Ensures YSDKApi.autoLogin is called at most once per instance, however often setUserListener
     * runs.
     */
    private boolean autoLoginStarted;

    public UserModule() {
        loginPlatform = ePlatform.None;
        intentPlatform = ePlatform.None;
        initialPlatform = ePlatform.None;
        userListener = null;
        handler = null;
        wakeupLoginType = 103001;
        autoLoginStarted = false;
        moduleName = "user";
    }

    /**
     * All four guards must pass: auto login not yet started, YSDK core initialised, initialised in
     * onCreate, and a game listener present. setUserListener calls this, so setting the listener
     * is what starts auto login.
     */
    private void tryAutoLoginByYsdk() {

        if (autoLoginStarted) return;
        if (!com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isInitialized()) return;
        if (!com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isInitOnCreate()) return;
        if (userListener == null) return;
        Logger2.info("YSDK_LOGIN", "autologinByYSDK");
        YSDKApi.autoLogin();
        autoLoginStarted = true;
    }

    /**
     * Compares the stored login record with the launch record carried by the wakeup, both taken
     * from the manager for loginPlatform rather than intentPlatform. If loginPlatform is neither
     * QQ nor WX (for example None or Guest) while intentPlatform is set, both records stay null
     * and the result is 103001.
     */
    private  int  computeLoginType() {
        if ((this.loginPlatform == ePlatform.None) && (this.intentPlatform == ePlatform.None)) {
            return 103001;
        } else {
            UserLoginRet localLoginRecord = null;
            UserLoginRet launchLoginRet = null;
            if (this.loginPlatform == ePlatform.QQ) {
                localLoginRecord = QqLoginManager.getInstance().getLoginRet();
                launchLoginRet = QqLoginManager.getInstance().getLaunchRecord();
            } else if (this.loginPlatform == ePlatform.WX) {
                localLoginRecord = WxLoginProxy.getInstance().getLoginRecord();
                launchLoginRet = WxLoginProxy.getInstance().getLaunchRecord();
            }
            // A record counts only if it exists and has a non-empty open_id; sameUser further
            // needs both to be valid with equal open_ids.
            boolean localValid = (localLoginRecord != null) && (!StringUtils.isEmpty(localLoginRecord.open_id));
            boolean launchValid = (launchLoginRet != null) && (!StringUtils.isEmpty(launchLoginRet.open_id));
            boolean sameUser = (localValid) && (launchValid) && (localLoginRecord.open_id.equals(launchLoginRet.open_id));
            Logger2.info("YSDK.UserModule", "localVaild:" + localValid + ";launchVaild:" + launchValid + ";sameUser:" + sameUser);
            // For example, local open_id "a" and launch open_id "b" give localValid true,
            // launchValid true and sameUser false, so the result is 103003.
            return combineLoginType(localValid, launchValid, sameUser);
        }
    }

    /**
     * Reports the failure through dispatchLoginRet so that both the LoginManager observers and the
     * game listener receive it.
     */
    private void reportWxSandboxUnsupported() {
        UserLoginRet data = new UserLoginRet();
        data.ret = 1;
        data.flag = 5002;
        data.msg = "wx login is not support in sandbox";
        dispatchLoginRet(data);
    }

    private void reportSandboxLoginMissing() {
        UserLoginRet data = new UserLoginRet();
        data.ret = 1;
        data.flag = 5001;
        data.msg = "sandbox login info not found";
        dispatchLoginRet(data);
    }

    /**
     * Decision table: local and launch with the same user gives 103002; local and launch with
     * different users gives 103003; local only gives 103004; launch only gives 103002; neither
     * gives 103001.
     */
    private int combineLoginType(boolean localValid, boolean launchValid, boolean sameUser) {

        if (localValid) {
            if (launchValid) {
                if (!sameUser) {
                    return 103003;
                }
                return 103002;
            }
            return 103004;
        }
        if (launchValid) {
            return 103002;
        }
        return 103001;
    }

    /**
     * The relation result is posted first and goes to the game asynchronously. Then, for a
     * successful result with info_type 1, the first person's openId, nickname and middle picture
     * are written to the avatar cache.
     */
    private void handleRelationRet(UserRelationRet  relation) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = relation;
        this.handler.sendMessage(msg);


        if ((relation.ret == 0) && (1 == relation.info_type)) {
            try {
                // An empty persons vector makes firstElement throw NoSuchElementException, which
                // the catch below only prints.
                PersonInfo personInfo = relation.persons.firstElement();

                com.tencent.ysdk.shell.framework.UserAvatarCache.getInstance().updateUserInfo(personInfo.openId,personInfo.nickName,personInfo.pictureMiddle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the flag in place with mapWakeupFlag before posting, so the game sees 3301, 3302 or
     * 3303 rather than a 103xxx code. A null wakeup is posted unchanged.
     */
    private void sendWakeupMessage(WakeupRet wakeupRet) {


        if (null != wakeupRet) {
            wakeupRet.flag = mapWakeupFlag(wakeupRet.flag);
        }

        Message msg = new Message();
        msg.what = 2;
        msg.obj = wakeupRet;
        this.handler.sendMessage(msg);
    }

    /**
     * mapWxFlag passes these six flags through unchanged.
     */
    private boolean isRetryableFlag(int flag) {
        return (flag == 2000) || (flag == 2001) || (flag == 2002) || (flag == 2003) || (flag == 3101) || (flag == 3103);
    }

    /**
     * Runs on the handler's looper thread, because only UserMessageHandler calls it. The Java
     * listener wins if set; otherwise the native bridge is tried.
     */
    private void notifyRelation(UserRelationRet relation) {

        Logger2.info("YSDK_DOCTOR", "OK-notifyGameRelationAsync");
        Logger2.info("YSDK.UserModule", "notifyRelationAsync start " + relation.flag);

        com.tencent.ysdk.shell.framework.tips.UsageTips.printRelationNotifyTips();

        if (this.userListener != null) {
            this.userListener.OnRelationNotify(relation);
            Logger2.info("YSDK.UserModule", "mUserListener.OnRelationNotify");
        } else {
            try {
                NativeUserListener.notifyNative( relation);
                Logger2.info("YSDK.UserModule", "UserNativeListener.OnRelationNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger2.warn("YSDK_DOCTOR", "ERROR-UserListener not set");
            }

        }

        Logger2.info("YSDK.UserModule", "notifyRelationAsync finished");
    }

    /**
     * Same delivery order as notifyRelation: Java listener first, native bridge as the fallback.
     * It is called from the handler with wakeups already mapped by sendWakeupMessage.
     */
    private void notifyWakeup(WakeupRet wakeup) {
        Logger2.info("YSDK.UserModule", "notifyWakeupAsync start " + wakeup.toString());

        com.tencent.ysdk.shell.framework.tips.UsageTips.printWakeupNotifyTips();

        Logger2.info("YSDK_DOCTOR", "OK-notifyWakeupAsync");

        if (this.userListener != null) {
            this.userListener.OnWakeupNotify(wakeup);
            Logger2.info("YSDK.UserModule", "mUserListener.OnWakeupNotify");
        } else {
            try {
                NativeUserListener.notifyNative (wakeup);
                Logger2.info("YSDK.UserModule", "mUserListener.OnWakeupNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger2.warn("YSDK_DOCTOR", "ERROR-UserListener not set");
            }

        }
        Logger2.info("YSDK.UserModule", "notifyWakeupAsync finished");
    }

    /**
     * mapWxFlag turns each of these three flags into 0.
     */
    private boolean isLoginSuccessFlag(int flag) {
        return (flag == 0) || (flag == 102001) || (flag == 102002);
    }

    /**
     * A null result is replaced by a failure with flag -1 and does not change loginPlatform. A
     * non-null result repoints loginPlatform to its own platform before delivery, so a later
     * getLoginRet reads that platform's record.
     */
    private void dispatchLoginRet(UserLoginRet data) {
        if (data == null) {
            data = new UserLoginRet();
            data.ret = 1;
            data.flag = -1;
            data.msg = "notify game login ret is null";
        } else {
            this.loginPlatform = ePlatform.getEnum(data.platform);
        }
        Logger2.info("YSDK_LOGIN", "UserModule#OnLoginNotify>>>ret:" + data.ret);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = data;
        this.handler.sendMessage(msg);
        // Observers run synchronously on the caller's thread; the game listener hears only when
        // the looper handles message 1.
        notifyLoginObservers(data);
    }

    /**
     * mapWxFlag turns these two flags into 3100.
     */
    private boolean isRelogFlag(int flag) {
        return (flag == 102003) || (flag == 3100);
    }

    /**
     * Every path assigns mapFlag, so the initial 3100 is never returned as a default: 0 stays 0,
     * 3100 stays 3100, and any other value, for example 42, becomes 3104.
     */
    private int mapLoginFlag(int flag) {
        int mapFlag = 3100;
        switch (flag) {
            case 0:
                mapFlag = 0;
                break;
            case 3100:
                mapFlag = 3100;
                break;
            default:
                mapFlag = 3104;
                break;
        }
        return mapFlag;
    }

    /**
     * The listener queue is a ConcurrentLinkedQueue, whose iterator is weakly consistent.
     * Listeners added or removed during delivery do not cause ConcurrentModificationException. In
     * debug mode each listener's class is logged before it is called.
     */
    private void notifyLoginObservers(UserLoginRet data) {
        if ((LoginManager.getListeners() != null) && (LoginManager.getListeners().size() > 0)) {
            ConcurrentLinkedQueue<LoginListener> lists = LoginManager.getListeners();
            for (LoginListener l : lists) {
                if (com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isDebugMode())
                    Logger2.info("YSDK.UserModule", l.getClass().toString());
                l.OnLoginNotify(data);
            }
        }
    }

    /**
     * There is no default branch, so flags other than 0, 3103, 3100 and 3101 keep the initial
     * 3000; for example 1005 becomes 3000.
     */
    private int mapGuestFlag(int flag) {
        int mapFlag = 3000;
        switch (flag) {
            case 0:
                mapFlag = 0;
                break;
            case 3103:
                mapFlag = 3103;
                break;
            case 3100:
                mapFlag = 3100;
                break;
            case 3101:
                mapFlag = 3101;
                break;
        }
        return mapFlag;
    }

    /**
     * 0, 1001, 3103, 1004, 1005 and 3101 pass through. 3100, 101001 and 101002 become 3100.
     * Anything else keeps 1002; for example 101002 becomes 3100 and 7 becomes 1002.
     */
    private int mapQqFlag(int flag) {
        int mapFlag = 1002;
        if ((flag == 0) || (flag == 1001) || (flag == 3103) || (flag == 1004) || (flag == 1005)) {
            mapFlag = flag;
        } else {
            if (flag == 3100) {
                mapFlag = 3100;
            }

            switch (flag) {
                case 101001:
                case 101002:
                    mapFlag = 3100;
                    break;
                case 3101:
                    mapFlag = flag;
                    break;
            }
        }
        return mapFlag;
    }

    /**
     * Only 0 and 3201 survive; every other relation flag becomes -1.
     */
    private int mapRelationFlag(int flag) {
        int mapFlag = -1;
        Logger2.debug("mapRelationRetFlag:" + flag);
        if ((flag == 0) || (flag == 3201)) {
            mapFlag = flag;
        }
        Logger2.debug("mapRelationRetFlag:" + mapFlag);
        return mapFlag;
    }

    /**
     * Codes 103002 and 103004 become 3302, 103003 becomes 3303, and 103001 or any unlisted value
     * stays at the initial 3301.
     */
    private int mapWakeupFlag(int flag) {
        Logger2.debug("mapWakeupRetFlag:" + flag);
        int mapFlag = 3301;
        switch (flag) {
            case 103002:
            case 103004:
                mapFlag = 3302;
                break;
            case 103003:
                mapFlag = 3303;
                break;
            case 103001:
                mapFlag = 3301;
        }
        Logger2.debug("mapWakeupRetFlag:" + mapFlag);
        return mapFlag;
    }

    @Override
    public void relogin() {
        // A non-automatic login from the stored record of loginPlatform, or from the cloud record
        // if it is valid.
        loginWithLocalRecord(false);
    }

    @Override
    public String getRegChannel() {
        // Goes through getLoginRet, so the channel comes from whichever record it selects, after
        // that record's flag has been rewritten.
        return getLoginRet().getRegChannel();
    }

    @Override
    public void init() {
        super.init();
        Logger2.info("YSDK.UserModule", "UserModule init start");
        // Binding the handler to YSDK looper 0 makes every game callback that passes through it
        // run on that looper's thread.
        Looper looper = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getLooper(0);
        this.handler = new UserMessageHandler(looper);
         // Listeners are registered before loginPlatform is chosen; each one later writes back
         // into this module.
         QqLoginManager.getInstance().setUserListener(new QqUserListener());
        WxLoginProxy.getInstance().setUserListener(new WxUserListener());
        GuestLogin.getInstance().setUserListener(new GuestUserListener());
        PriteDorUserManager.getInstance().setUserListener(new AutoLoginUserListener());

        UserLoginRet qqRecord = QqLoginManager.getInstance().getLoginRet();
        UserLoginRet wxRecord = WxLoginProxy.getInstance().getLoginRecord();
        // Both records are dereferenced here, so each manager must return a non-null record. If
        // neither has ret 0, loginPlatform stays None.
        if ((qqRecord.ret == 0) && (wxRecord.ret != 0)) {
            this.loginPlatform = ePlatform.QQ;
        } else if ((qqRecord.ret != 0) && (wxRecord.ret == 0)) {
            this.loginPlatform = ePlatform.WX;
        } else if ((qqRecord.ret == 0) && (wxRecord.ret == 0)) {
            // With both records valid, the newer update_timestamp wins. For example QQ 200 against
            // WX 150 picks QQ; equal timestamps pick WX.
            if (qqRecord.update_timestamp > wxRecord.update_timestamp) {
                this.loginPlatform = ePlatform.QQ;
            } else {
                this.loginPlatform = ePlatform.WX;
            }
        }
        Logger2.info("YSDK.UserModule", "mLoginPlatform= " + this.loginPlatform.pfStr());
        Logger2.info("YSDK.UserModule", "UserModule init end：" + this.loginPlatform.platformStr());
    }

    /**
     * Signs out of all four backends, then tells only the LoginManager observers, with ret 1 and
     * flag 3100. The game listener is not notified through the handler, and loginPlatform is left
     * as it was.
     */
    @Override
    public void logout() {
        Logger2.info("YSDK.UserModule", "logout");
        WxLoginProxy.getInstance().logout();
        QqLoginManager.getInstance().logout();
        GuestLogin.getInstance().logout();
        PriteDorUserManager.getInstance().logout();
        UserLoginRet ret = new UserLoginRet();
        ret.setLoginType(3);
        ret.ret = 1;
        ret.flag = 3100;
        ret.msg = "user logout";
        notifyLoginObservers(ret);
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    /**
     * The QQ manager gets the intent first and the WX manager only if QQ returns null. An intent
     * that neither handles, or one with no extras, is treated as a local launch and stores 103004.
     */
    @Override
    public void handleIntent(Intent intent) {
        Logger2.info("YSDK_DOCTOR", "handleIntent");
        if ((intent != null) && (intent.getExtras() != null)) {
            Logger2.logIntent("YSDK_DOCTOR", intent);
            WakeupRet wakeup = QqLoginManager.getInstance().handleWakeupIntent(intent);

            if (wakeup == null) {
                Logger2.info("YSDK.UserModule", "qq login handle intent is null");
                wakeup = WxLoginProxy.getInstance().handleIntent(intent);
            }

            if (wakeup == null) {
                Logger2.warn("YSDK.UserModule", "wx handleIntent ret is null");
                if (this.initialPlatform == null) {
                    this.initialPlatform = ePlatform.None;
                }

                Logger2.info("YSDK_LOGIN_CORE", "qq wx not handle intent");
                this.wakeupLoginType = 103004;
            } else {
                Logger2.info("YSDK.UserModule", wakeup.toString());
                this.intentPlatform = ePlatform.getEnum(wakeup.platform);
                if (this.initialPlatform == null) {
                    this.initialPlatform = this.intentPlatform;
                }
                // Only 103004 and 103002 from the backend are trusted. Any other value, for
                // example 103001, is replaced by computeLoginType, which may produce 103003 when
                // the stored and launch open_ids differ.
                int loginType = wakeup.flag;
                if ((103004 != loginType) && (103002 != loginType)) {
                    loginType = computeLoginType();
                    wakeup.flag = loginType;
                }

                sendWakeupMessage(wakeup);

                // loginType keeps the unmapped 103xxx value even though sendWakeupMessage has
                // already rewritten wakeup.flag, so onResume can still test for 103002.
                this.wakeupLoginType = loginType;
                Logger2.info("YSDK_LOGIN_CORE", "login from special platform " + this.intentPlatform.name() + " , loginType " + this.wakeupLoginType);
                Logger2.info("YSDK.UserModule", "mWakeUpLoginType:" + this.wakeupLoginType);
            }
        } else {
            Logger2.info("YSDK.UserModule", "not start from special platform, local login");
            Logger2.info("YSDK_LOGIN_CORE", "local login");
            if (this.initialPlatform == null) {
                this.initialPlatform = ePlatform.None;
            }
            this.wakeupLoginType = 103004;
        }
    }

    /**
     * A valid cloud login record takes precedence over loginPlatform. The chosen record has its
     * flag rewritten by that backend's mapper before it is returned. With no known platform, a
     * fresh failure (ret 1, flag 3100) is returned.
     */
    @Override
    public UserLoginRet getLoginRet() {
        UserLoginRet loginRet;
        if (PriteDorUserManager.getInstance().userCloudLoginRecord()) {
            loginRet = PriteDorUserManager.getInstance().getLoginRecord();
            loginRet.flag = mapLoginFlag(loginRet.flag);
            return loginRet;
        } else if (this.loginPlatform == ePlatform.QQ) {
            loginRet =  QqLoginManager.getInstance().getLoginRet();
            loginRet.flag = mapQqFlag(loginRet.flag);
        } else if (this.loginPlatform == ePlatform.WX) {
            loginRet = WxLoginProxy.getInstance().getLoginRecord();
            loginRet.flag = mapWxFlag(loginRet.flag);
        } else if (this.loginPlatform == ePlatform.Guest) {
            loginRet = GuestLogin.getInstance().getLoginRecord();
            loginRet.flag = mapGuestFlag(loginRet.flag);
        } else {
            Logger2.info("YSDK.UserModule", "login platform is null");
            loginRet = new UserLoginRet();
            loginRet.ret = 1;
            loginRet.flag = 3100;
        }
        return loginRet;
    }

    /**
     * Consumes the wakeup decision once: 103002 starts a launch-record login, and the reset to
     * 103004 stops later resumes from repeating it.
     */
    @Override
    public void onResume(Activity activity) {
        Logger2.info("YSDK_DOCTOR", "onResume:" + this.wakeupLoginType);
        Logger2.info("YSDK_LOGIN_CORE", "onResume login type " + this.wakeupLoginType);
        if (this.wakeupLoginType == 103002) {
            loginWithLastRecord();
        }
        this.wakeupLoginType = 103004;
    }

    @Override
    public void setUserListener(UserListener listener) {
        Logger2.info("YSDK_DOCTOR", "OK-setUserListener");
        // Setting the listener is what lets tryAutoLoginByYsdk pass its listener guard.
        this.userListener = listener;
        tryAutoLoginByYsdk();

        Logger2.info("YSDK.UserModule", "mUserListener = " + this.userListener.toString());
    }

    /**
     * Only QQ and WX are forwarded; for any other platform the listener is never called here.
     */
    @Override
    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        Logger2.info("YSDK.UserModule", "queryUserInfo");
        if (platform == ePlatform.QQ) {
            QqLoginManager.getInstance().queryUserInfo(listener);
        } else if (platform == ePlatform.WX) {
            WxLoginProxy.getInstance().queryUserInfo(listener);
        }
    }

    @Override
    public void autoLogin() {
        // The switch defaults to true, so auto login runs unless the config sets it to false.
        boolean autoLoginSwitch = com.tencent.ysdk.shell.framework.config.ConfigReader.getBoolean("YSDK_AUTO_LOGIN_SWITCH", true);

        if (autoLoginSwitch) {
            loginWithLocalRecord(true);
        } else {
            Logger2.info("YSDK.UserModule", "ysdk auto login has been closed!");
        }
    }

    @Override
    public ePlatform getLoginPlatform() {
        return this.loginPlatform;
    }

    /**
     * Checks run in this order: success flags, then pass-through flags, then relog flags. For
     * example 102001 becomes 0, 2002 stays 2002, 102003 becomes 3100, and anything unlisted, such
     * as 5, becomes 2004.
     */
    int mapWxFlag(int flag) {
        int mapFlag;
        if (isLoginSuccessFlag(flag)) {
            mapFlag = 0;
        } else if (isRetryableFlag(flag)) {
            mapFlag = flag;
        } else if (isRelogFlag(flag)) {
            mapFlag = 3100;
        } else {
            mapFlag = 2004;
        }
        return mapFlag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isTestMode()) {
            Logger2.logIntent("YSDK_DOCTOR", data);
        }
        // Both managers receive every activity result, whatever the other returns; the return
        // values are only logged.
        boolean qqRet = QqLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        Logger2.info("YSDK_DOCTOR", "QQLogin onActivityResult:" + qqRet);
        boolean freeLoginRet = PriteDorUserManager.getInstance().onActivityResult(requestCode, resultCode, data);
        Logger2.info("YSDK_DOCTOR", "QQLogin onActivityResult:" + freeLoginRet);
    }

    /**
     * true logs in with the wakeup launch record and false with the stored local record. It always
     * returns true and clears wakeupLoginType, so a following onResume does not start a second
     * login.
     */
    @Override
    public boolean loginWithRecord(boolean autoLogin) {
        if (autoLogin) {
            loginWithLastRecord();
        } else {
            loginWithLocalRecord(false);
        }
        wakeupLoginType = 103004;
        return true;
    }

    /**
     * Cloud launch info comes before the intent platform. An intent of neither QQ nor WX gets a
     * 3100 failure.
     */
    private void loginWithLastRecord() {
        if (PriteDorUserManager.getInstance().isCloudLaunchInfoValid()) {
            PriteDorUserManager.getInstance().loginWithLaunchRecord();
        } else if (intentPlatform == ePlatform.QQ) {
            QqLoginManager.getInstance().loginWithLaunchRecord();
        } else if (intentPlatform == ePlatform.WX) {
            Logger2.info("YSDK_LOGIN_CORE", "wx login with record");
            WxLoginProxy.getInstance().loginWithLaunchRecord();
        } else {
            // Falls back to a failure result sent through dispatchLoginRet, so the game still
            // receives a login callback.
            UserLoginRet ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
            dispatchLoginRet(ret);
        }
    }

    /**
     * A valid cloud launch record wins over loginPlatform, and setupCGLoginInfo runs before the
     * cloud login. For Guest nothing is started or dispatched; an unknown platform gets a 3100
     * failure.
     */
    private void loginWithLocalRecord(boolean isAutoLogin) {
        Logger2.warn("YSDK_DOCTOR", "loginWithLocalRecord is auto：" + isAutoLogin);
        boolean cloudLaunchInfoValid = PriteDorUserManager.getInstance().isCloudLaunchInfoValid();
        Logger2.info("YSDK.UserModule", "loginWithLocalRecord " + this.loginPlatform.pfStr() + " , cloudLaunchInfoValid= " + cloudLaunchInfoValid);
        if (cloudLaunchInfoValid) {
            Logger2.info("YSDK.UserModule", "loginWithLocalRecord isCloudLaunchInfoValid true");
            PriteDorUserManager.getInstance().setupCGLoginInfo();
            PriteDorUserManager.getInstance().loginWithLocalRecord(isAutoLogin);
        }
        else if (this.loginPlatform == ePlatform.QQ) {
            QqLoginManager.getInstance().loginWithLocalRecord(isAutoLogin);
        } else if (this.loginPlatform == ePlatform.WX) {
            WxLoginProxy.getInstance().loginWithLocalRecord(isAutoLogin);
        } else if (this.loginPlatform == ePlatform.Guest) {
            Logger2.info("YSDK_LOGIN_GUEST", "last login platform guest");
            Logger2.info("YSDK_DOCTOR", "loginWithLocalRecord，current login platform is guest");

        } else {
            UserLoginRet loginRet = new UserLoginRet();
            loginRet.ret = 1;
            loginRet.flag = 3100;
            loginRet.msg = "loginWithLocalRecord use bad login platform ";
            dispatchLoginRet(loginRet);
        }
    }

    @Override
    public void login(ePlatform platform) {
        // Checks run in order. Sandbox WX is refused with event 303 carrying the package name and
        // flag 5002. Sandbox QQ without a valid PriteDor login is refused with event 401 and flag
        // 5001. Both return before any backend is touched.
        if((platform.val() == ePlatform.WX.val()) && AppConfig.isSandbox()) {
            final Map<String, Object> map = new HashMap<String, Object>();
            map.put("packageName", AppConfig.getPackageName());
            PipeConnection.getInstance().sendEvent(303, map);
            reportWxSandboxUnsupported();
            return;
        }
        if((platform.val() == ePlatform.QQ.val()) && AppConfig.isSandbox() && !PriteDorUserManager.getInstance().isLoginValid(platform.val())) {
            PipeConnection.getInstance().sendEvent(401, null);
            reportSandboxLoginMissing();
            return;
        }

        // A true result from JiWanManager means refusal: a 9001 failure is dispatched and no
        // backend login starts.
        if (JiWanManager.getInstance().checkPlatformRequirement(platform)) {
            UserLoginRet ret = new UserLoginRet();
            ret.ret =  1;
            ret.flag = 9001;
            ret.msg = "not support this platform " + platform.pfStr();
            dispatchLoginRet(ret);
        }
        else if (PriteDorUserManager.getInstance().isCloudLaunchInfoValid()) {
            PriteDorUserManager.getInstance().login(platform);
        } else if (PriteDorUserManager.getInstance().isCloudEnv() && PriteDorUserManager.getInstance().cgInnerLogin(platform)) {
        } else {
            if (platform == ePlatform.QQ) {
                QqLoginManager.getInstance().login();
                // loginPlatform is set as soon as the request is made, before any result arrives;
                // a failed result then dispatched repoints it to that result's platform.
                this.loginPlatform = ePlatform.QQ;
            } else if (platform == ePlatform.WX) {
                WxLoginProxy.getInstance().login();
                this.loginPlatform = ePlatform.WX;
            } else if (platform == ePlatform.Guest) {
                GuestLogin.getInstance().login();
                this.loginPlatform = ePlatform.Guest;
            } else {
                Logger2.info("YSDK.UserModule", "bad platform id");
            }
        }
    }

    @Override
    public ePlatform getInitialPlatform() {
        // Substitutes None for null, so callers never receive null.
        if (initialPlatform == null) {
            initialPlatform = ePlatform.None;
        }
        return initialPlatform;
    }

    @Override
    public void notifyLogin(final UserLoginRet loginRet) {
        Logger2.info("YSDK.UserModule", "notifyLoginAsync start " + loginRet.toString());
        Logger2.info("YSDK_DOCTOR", "OK-notifyGameLoginAsync");

        com.tencent.ysdk.shell.framework.tips.UsageTips.printLoginNotifyTips();
        if (this.userListener != null) {
            this.userListener.OnLoginNotify(loginRet);
            Logger2.info("YSDK.UserModule", "mUserListener.OnLoginNotify");
        }
        else
        {
            try {
                NativeUserListener.notifyNative (loginRet);
                Logger2.info("YSDK.UserModule", "UserNativeListener.OnLoginNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger2.warn("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }
        Logger2.info("YSDK.UserModule", "notifyLoginAsync finished");
    }

    /**
     * Maps WX results with mapWxFlag. On success it sets loginPlatform to WX and schedules a
     * DelayedLoginTask; on any failure it removes the "YSDKAutoLogin" task. The result is then
     * dispatched and also passed to CgLoginReporter and JiWanManager.
     */
    protected class WxUserListener implements UserListener {
        protected WxUserListener() {
        }

        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {

            int retFlag = UserModule.this.mapWxFlag(loginRet.flag);

            loginRet.flag = retFlag;
            if ( 0 != retFlag) {
                com.tencent.ysdk.shell.framework.task.TaskManager.getInstance().removeTask("YSDKAutoLogin");
            } else {
                UserModule.this.loginPlatform = ePlatform.WX;
                com.tencent.ysdk.shell.framework.task.TaskManager.getInstance().addTask(new DelayedLoginTask());
            }

            UserModule.this.dispatchLoginRet(loginRet);
            CgLoginReporter.getInstance().handleLoginResult(loginRet);
            JiWanManager.getInstance().handleLoginRet(loginRet);

        }

        @Override
        public void OnRelationNotify(UserRelationRet relation) {
            relation.flag = UserModule.this.mapRelationFlag(relation.flag);
            UserModule.this.handleRelationRet(relation);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeup) {
            UserModule.this.sendWakeupMessage(wakeup);
        }
    }

    /**
     * Guest results always remove the "YSDKAutoLogin" task, success or not, and are not passed to
     * CgLoginReporter or JiWanManager.
     */
    protected class GuestUserListener implements UserListener {
        protected GuestUserListener() {
        }

        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            int retFlag = UserModule.this.mapGuestFlag(loginRet.flag);
            loginRet.flag = retFlag;
            if (retFlag == 0) {
                UserModule.this.loginPlatform = ePlatform.Guest;
            }

            com.tencent.ysdk.shell.framework.task.TaskManager.getInstance().removeTask("YSDKAutoLogin");
            UserModule.this.dispatchLoginRet(loginRet);
        }

        @Override
        public void OnRelationNotify(UserRelationRet relation) {
            relation.flag = UserModule.this.mapRelationFlag(relation.flag);
            UserModule.this.handleRelationRet(relation);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeup) {
            UserModule.this.sendWakeupMessage(wakeup);
        }
    }

    /**
     * Used for PriteDorUserManager results. It does not set loginPlatform itself; dispatchLoginRet
     * takes it from loginRet.platform. Flags are reduced by mapLoginFlag to 0, 3100 or 3104.
     */
    protected class AutoLoginUserListener implements UserListener {
        protected AutoLoginUserListener() {
        }

        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            int retFlag = UserModule.this.mapLoginFlag(loginRet.flag);
            loginRet.flag = retFlag;
            Logger2.info("YSDK_LOGIN", "UserModule#OnLoginNotify>>>flag:" + retFlag);

            com.tencent.ysdk.shell.framework.task.TaskManager.getInstance().removeTask("YSDKAutoLogin");

            UserModule.this.dispatchLoginRet(loginRet);
             CgLoginReporter.getInstance().handleLoginResult(loginRet);
        }

        @Override
        public void OnRelationNotify(UserRelationRet relation) {
            relation.flag = UserModule.this.mapRelationFlag(relation.flag);
            UserModule.this.handleRelationRet(relation);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeup) {
            UserModule.this.sendWakeupMessage(wakeup);
        }
    }

    /**
     * Same flow as WxUserListener, but mapping with mapQqFlag and setting loginPlatform to QQ on
     * success.
     */
    protected class QqUserListener implements UserListener {

        protected QqUserListener() {
        }

        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {

            int retFlag = UserModule.this.mapQqFlag(loginRet.flag);
            loginRet.flag = retFlag;
            if ( 0 != retFlag) {
                com.tencent.ysdk.shell.framework.task.TaskManager.getInstance().removeTask("YSDKAutoLogin");
            } else {
                UserModule.this.loginPlatform = ePlatform.QQ;
                com.tencent.ysdk.shell.framework.task.TaskManager.getInstance().addTask(new DelayedLoginTask());
            }

            UserModule.this.dispatchLoginRet(loginRet);
            CgLoginReporter.getInstance().handleLoginResult(loginRet);
            JiWanManager.getInstance().handleLoginRet(loginRet);

        }

        @Override
        public void OnRelationNotify(UserRelationRet relation) {
            relation.flag = UserModule.this.mapRelationFlag(relation.flag);
            UserModule.this.handleRelationRet(relation);
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeup) {
            UserModule.this.sendWakeupMessage(wakeup);
        }
    }

    /**
     * Runs on the looper passed by init and casts msg.obj according to msg.what; any what value
     * other than 1, 2 or 3 is ignored.
     */
    protected class UserMessageHandler extends Handler {
        public UserMessageHandler(Looper looper) {
            super(looper);
        }

        // 1: login result, 2: wakeup, 3: relation
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    UserLoginRet loginRet = (UserLoginRet) msg.obj;
                    UserModule.this.notifyLogin(loginRet);
                    break;
                case 2:
                    WakeupRet wakeup = (WakeupRet) msg.obj;
                    UserModule.this.notifyWakeup(wakeup);
                    break;
                case 3:
                    UserRelationRet relation = (UserRelationRet) msg.obj;
                    UserModule.this.notifyRelation(relation);

            }

        }
    }
}
