/*
 * Runs QQ account login for the SDK in four ways: a UI login through the Tencent Open SDK, a login
 * from the stored local record (manual or automatic), a login from a wake-up intent's launch
 * record, and a login from a cloud record. Each way ends by sending a record to
 * QQVerifyLoginRequest and handling the reply in TokenCheckCallback. Every entry point posts a
 * message to one of two handlers created in init, so init must run first. UI login runs on one
 * looper and every other flow runs on another. The cached record localLoginRet is shared by
 * reading, saving, logout and user-info queries, and results reach the game through userListener
 * and the statistics reporters.
 */
package app.qqlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import com.tencent.ysdk.shell.framework.network.RequestManager;

import app.qq.login.QQUserCheckResponse;
import app.qq.login.QQUserInfoRequest;
import app.qq.login.QQUserInfoResponse;
import app.qq.login.QQVerifyLoginRequest;
import app.stat.EventType;
import app.stat.StatReporter;
import app.user.PriteDorManager;
import app.user.QQUserInfo;
import device.DeviceInfo2;
import log.Logger2;
import errors.ErrorMessages;
import util.StringUtils;
import module.BaseUserModule;
import report.LoginReporter;
import zenvario.ZenvaRioTimer;
import qquser.QQUserTable;
import callback.AntiAddictionCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps one Tencent instance and its session for the module. Every login outcome passes through
 * notifyLoginResult to the listener and through reportQQLogin to statistics.
 */
public class QQUserModule extends BaseUserModule implements PriteDorManager {

    /**
     * Stays null when init finds no QQ app id. In that case doLogin fails with flag 1005 and
     * setSessionInfo does nothing.
     */
    private Tencent tencent = null;
    private Context context = null;
    /**
     * Handler on looper 0 that only runs doLogin, for LOGIN messages.
     */
    private Handler loginHandler = null;
    /**
     * Handler on looper 1 that hands every message it receives to dispatchMessage.
     */
    private Handler callbackHandler = null;

    //界面登录
    private final static int LOGIN = 1;

    //本地记录
    private final static int LOGIN_WITH_LOCAL = 2;

    //云端记录登录
    private final static int LOGIN_WITH_CLOUD = 5;
    /**
     * Posted after a cloud record is saved, so that cgInnerLogin verifies it on the callback
     * looper.
     */
    private final static int LOGIN_WITH_CG_INNER = 6;


    //唤醒登录
    private final static int LOGIN_WITH_LAUNCH_RECORD = 3;

    /**
     * Receives login and relation results; while it is null, notifyLoginResult and notifyRelation
     * drop them.
     */
    private UserListener userListener = null;
    /**
     * Message code for queryUserInfo; the message obj carries the optional UserRelationListener.
     */
    private final static int QUERY_USER_INFO = 4;

    //登录方式
    private final static int LOGIN_TYPE_UI = 0;
    /**
     * The four login types choose the loginType string in reportQQLogin and the setLoginType value
     * in notifyLoginResult. Auto login (2) also changes how TokenCheckCallback treats success and
     * some failures.
     */
    private final static int LOGIN_TYPE_LOCAL = 1;
    private final static int LOGIN_TYPE_LOCAL_AUTO = 2;
    private final static int LOGIN_TYPE_LAUNCH = 3;

    /**
     * Cached stored record. readLoginRet fills it lazily from the database, saveLoginRet replaces
     * it and logout clears it. Its ret and flag are rewritten on every readLoginRet call.
     */
    private QqLoginRet localLoginRet = null;
    /**
     * Record built from the last QQ wake-up intent; only loginWithLaunchRecordInner and
     * getLaunchRecord read it.
     */
    private QqLoginRet launchLoginRet = null;
    /**
     * One listener shared by all UI logins; doLogin and onActivityResult give it a new
     * LoginContext before each use.
     */
    private QQLoginCallback uiListener = new QQLoginCallback();


    public QQUserModule() {
        moduleName = "user_qq";
        Logger2.info("YSDK_DOCTOR", "new QQUserModule");
    }

    /**
     * 初始化
     * 创建Tencent对象
     * 读取本地缓存
     **/
    @Override
    public void init() {
        Logger2.info("YSDK_USER_QQ", "QQUserModule init start");

        context = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getContext();

        //make sure appId is not null
        String sAppid = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getQqAppId();

        // Without an app id the Tencent instance stays null, and UI login later fails with flag
        // 1005.
        if (!StringUtils.isEmpty(sAppid)) {
            com.tencent.ysdk.shell.framework.tips.UsageTips.printStatConfigTips();
            //create instance for QQ
            tencent = Tencent.createInstance(sAppid, context);
            //grant system permission
            Tencent.setIsPermissionGranted(true, DeviceInfo2.getModel());
        } else {
            Logger2.severe("appid or appkey may be null");
        }
        Logger2.info("YSDK_USER_QQ", "OpenSDK: 3.5.11.lite");
        Logger2.info("YSDK_USER_QQ", "QQClient: " + com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getPlatformAppVersion(ePlatform.QQ));

        /**
         * create login handler
         * will receive the ui login message
         */
        Looper loginLooper = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getLooper(0);
        loginHandler = new LoginHandler(loginLooper);

        /**
         * create callback handler
         * will receive local, launch and cloud login and query user info messages
         */
        Looper callbackLooper = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getLooper(1);
        callbackHandler = new MessageHandler(callbackLooper);

        // Reading the record also fills the cache as a side effect. A restored record is pushed
        // into the Tencent session whether or not it has expired.
        QqLoginRet localRet = readLoginRet();

        localLoginRet = localRet;

        //restore user data
        if (localRet != null) {
            // readLoginRet returns a new failure record instead of null when reading throws, so
            // this call still runs in that case, using that record's fields.
            setSessionInfo(localRet.open_id, localRet.accessToken, localRet.accessTokenExpire);
        }
        Logger2.info("YSDK_USER_QQ", "QQUserModule init end");

    }

    /**
     * check QQ SDK manifest config
     */
    @Override
    protected void onDestroy() {
        //check QQ activity manifest.xml
        QqManifestChecker.checkAuthActivityConfig();
    }

    /**
     * handle wake up on call
     *
     * @param intent wake up intent
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger2.info("YSDK_DOCTOR", "QQ handleIntent");
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }
        // The key platform is read only when platformId is empty or missing.
        String sPlatformId = bundle.getString("platformId");
        if (StringUtils.isEmpty(sPlatformId)) {
            sPlatformId = bundle.getString("platform");
        }

        // Only the exact value qq_m matches; a null platform id does not.
        String platform = "qq_m"; //handle QQ intent
        if (platform.equals(sPlatformId)) {
            return parseWakeupIntent(intent);
        }
        // An intent with a non-empty current_uin extra is also treated as a QQ wake-up, whatever
        // its platform value.
        String current_uin = bundle.getString("current_uin");
        if (!StringUtils.isEmpty(current_uin)) {
            return parseWakeupIntent(intent);
        }

        return null;
    }

    /**
     * call Logout from QQ Open SDK
     */
    @Override
    public void logout() {
        Logger2.info("YSDK_DOCTOR", "QQ OK-logout");
        // The stored record is cleared before the cache, so a read in between can't cache it again.
        QQUserTable.clearLoginInfo();
        //reset cached local token ret
        localLoginRet = null;
        // The launch record is dropped as well, so a later loginWithLaunchRecord fails with flag
        // 3100.
        launchLoginRet = null;
        // Tencent logout is called only when its session is valid; with a null Tencent instance it
        // is skipped.
        if (tencent != null && tencent.isSessionValid()) {
            //call logout from qq sdk
            tencent.logout(context);
        }
    }

    /**
     * 获取本地登录记录
     */
    @Override
    public UserLoginRet getLoginRecord() {
        Logger2.info("YSDK_USER_QQ", "QQ OK-getLoginRecord");
        Logger2.info("YSDK.UserModule", "getLoginRecord");
        // readLoginRet re-checks expiry on each call, so the returned ret and flag reflect the
        // current time, not the time of the last login.
        return toUserLoginRet(readLoginRet());
    }

    /**
     * 设置用户回调方法到成员变量
     */
    @Override
    public void setUserListener(UserListener listener) {
        Logger2.info("YSDK_DOCTOR", "QQ OK-setUserListener");
        userListener = listener;
    }

    /**
     * Trigger login to QQ
     * login ui will show if need
     */
    @Override
    public void login() {
        Logger2.info("YSDK_DOCTOR", "QQ OK-login");
        // Posted to the login looper so that doLogin runs on that looper's thread.
        Message loginMessage = new Message();
        loginMessage.what = LOGIN;
        loginHandler.sendMessage(loginMessage);
    }

    @Override
    public Object getPlatformObject() {
        return tencent;
    }

    /**
     * login
     */
    private void doLogin() {
        com.tencent.ysdk.shell.framework.tips.UsageTips.printQqLoginTips();
        Activity activity = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getCurrentActivity();
        int ret = -1;
        // Both the Tencent instance and a current activity are required. Without either, the
        // listener is answered at once with ret 1 and flag 1005.
        if (tencent != null && activity != null) {
            // The SDK session is cleared before the UI opens. Expiry 0 gives a negative lifetime
            // in setSessionInfo, for example -1,700,000,000 seconds at time 1,700,000,000.
            setSessionInfo("", "", 0);
            Logger2.warn("YSDK_USER_QQ", activity.toString());
            LoginContext ctx = new LoginContext();
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = LOGIN_TYPE_UI;
            // The shared uiListener gets a new context, so its callbacks report a UI login with
            // this start time.
            uiListener.setContext(ctx);
            tencent.login(activity, "all", uiListener);
            ret = 0;
        } else {
            QqLoginRet loginRet = new QqLoginRet();
            loginRet.platform = ePlatform.QQ.val();
            loginRet.ret = 1;
            loginRet.flag = 1005;
            loginRet.msg = "qq sdk init failed";
            notifyLoginResult(loginRet, LOGIN_TYPE_UI);
            reportQQLogin(LOGIN_TYPE_UI, loginRet, null, System.currentTimeMillis());
        }
        // Reports 0 when the login UI was started and -1 when it could not be; the outcome arrives
        // later through uiListener.
        LoginReporter.report(ret, "1", ePlatform.QQ);
    }

    @Override
    public void loginWithLocalRecord(boolean auto) {
        Logger2.info("YSDK_DOCTOR", "QQ OK-loginWithLocalRecord");

        Message authMessage = new Message();
        authMessage.what = LOGIN_WITH_LOCAL;
        // The boolean is boxed into obj. dispatchMessage runs loginAuto only for Boolean true, and
        // localLoginInner otherwise.
        authMessage.obj = auto;
        callbackHandler.sendMessage(authMessage);
    }

    /**
     * 本地存在记录登录
     * 1. 获取本地缓存数据
     * 2. 失败通知登录结果
     * 3. 发起token校验请求
     * 4. 接收到token校验的回调发出登录回调
     * 5. 保存缓存
     * 6. 上报
     */
    private void localLoginInner() {
        Logger2.debug("localLoginAsync");
        int ret = -1;
        QqLoginRet loginRet = readLoginRet();
        // readLoginRet gives ret 0 only when the access token has more than a day left and the pay
        // token more than twelve hours left. Any other record fails here with flag 3100 and makes
        // no network call.
        if (loginRet == null || loginRet.ret != 0) {
            loginRet = new QqLoginRet();
            loginRet.platform = ePlatform.QQ.val();
            loginRet.ret = 1;
            loginRet.flag = 3100;
            loginRet.msg = "qq local token invalid";
            notifyLoginResult(loginRet, LOGIN_TYPE_LOCAL);
            reportQQLogin(LOGIN_TYPE_LOCAL, loginRet, null, System.currentTimeMillis());
        } else {
            LoginContext ctx = new LoginContext();
            ctx.loginRet = loginRet;
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = LOGIN_TYPE_LOCAL;
            // On this path loginRet is the cached record object. A good reply copies server data
            // into it through ctx.loginRet.
            TokenCheckCallback cb = new TokenCheckCallback(ctx);
            QQVerifyLoginRequest tokenRequest = new QQVerifyLoginRequest(ctx.loginType, loginRet, cb);
            RequestManager.getInstance().send(tokenRequest);
            ret = 0;
        }
        //上报
        LoginReporter.report(ret,
                com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isInitOnCreate() ? "7" : "8",
                ePlatform.QQ);
    }

    @Override
    public void loginNotSupported() {
        Logger2.info("YSDK_DOCTOR", "QQ not support this kind of login");
    }

    /**
     * Same steps as localLoginInner but with type LOCAL_AUTO. On success TokenCheckCallback saves
     * the record without notifying the listener, and four failure codes are dropped silently.
     */
    private void loginAuto() {
        // 本地记录自动登录
        Logger2.debug("autoLoginAsync");
        int ret = -1;
        QqLoginRet loginRet = readLoginRet();
        if (loginRet == null || loginRet.ret != 0) {

            loginRet = new QqLoginRet();
            loginRet.platform = ePlatform.QQ.val();
            loginRet.ret = 1;
            loginRet.flag = 3100;
            loginRet.msg = "qq local token invalid";
            notifyLoginResult(loginRet, LOGIN_TYPE_LOCAL_AUTO);
            reportQQLogin(LOGIN_TYPE_LOCAL_AUTO, loginRet, null, System.currentTimeMillis());
        } else {
            LoginContext ctx = new LoginContext();
            ctx.loginRet = loginRet;
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = LOGIN_TYPE_LOCAL_AUTO;
            TokenCheckCallback cb = new TokenCheckCallback(ctx);
            QQVerifyLoginRequest tokenRequest = new QQVerifyLoginRequest(ctx.loginType, loginRet, cb);
            RequestManager.getInstance().send(tokenRequest);
            ret = 0;
        }
        // Auto login is always reported under code 2, whatever the init mode.
        LoginReporter.report(ret, "2", ePlatform.QQ);
    }

    @Override
    public void loginWithCloudRecord(UserLoginRet userLoginRet) {
        Logger2.info("YSDK_CG_LOGIN", "loginWithCloudRecord");


        // Any record that is not a QqLoginRet, null included, is answered at once on the caller's
        // thread with ret -1 and flag 3100. Nothing is saved in that case.
        if (!(userLoginRet instanceof QqLoginRet)) {
            Logger2.error("YSDK_CG_LOGIN", "userLoginRet type error");
            QqLoginRet qqLoginRet = new QqLoginRet();
            qqLoginRet.ret = -1;
            qqLoginRet.flag = 3100;
            userListener.OnLoginNotify(qqLoginRet);
            return;
        }
        QqLoginRet loginRet = (QqLoginRet) userLoginRet;
        // Saving happens on the caller's thread; only the verification is posted to the callback
        // looper.
        loginWithCloudRecordInner(loginRet);

    }

    @Override
    public void loginWithLaunchRecord() {
        Logger2.info("YSDK_DOCTOR", "QQ OK-loginWithLaunchRecord");

        Message authMessage = new Message();
        authMessage.what = LOGIN_WITH_LAUNCH_RECORD;
        callbackHandler.sendMessage(authMessage);
    }

    private void loginWithLaunchRecordInner() {
        int ret = -1;
        // Uses the record parsed from the last wake-up intent. parseWakeupIntent sets ret 0 on it
        // only when the intent carried both atoken and ptoken.
        QqLoginRet loginRet = launchLoginRet;
        if (loginRet == null || loginRet.ret != 0) {
            loginRet = new QqLoginRet();
            loginRet.platform = ePlatform.QQ.val();
            loginRet.ret = 1;
            loginRet.flag = 3100;
            loginRet.msg = "qq launch token invalid";
            notifyLoginResult(loginRet, LOGIN_TYPE_LAUNCH);
            reportQQLogin(LOGIN_TYPE_LAUNCH, loginRet, null, System.currentTimeMillis());
        } else {
            ret = 0;
            // Only QQ platform records are verified. For any other record nothing is sent or
            // notified, although 0 is still reported.
            if (loginRet.platform == ePlatform.QQ.val()) {
                loginWithLaunchRecordAsync(loginRet);
            }
        }
        //上报
        LoginReporter.report(ret, "4",
                ePlatform.QQ);
    }

    /**
     * The launch record never passes through readLoginRet, so its expiry is not checked locally
     * before the request.
     */
    private void loginWithLaunchRecordAsync(QqLoginRet launchRecord) {

        LoginContext ctx = new LoginContext();
        ctx.loginRet = launchRecord;
        ctx.startTime = System.currentTimeMillis();
        ctx.loginType = LOGIN_TYPE_LAUNCH;
        TokenCheckCallback cb = new TokenCheckCallback(ctx);
        QQVerifyLoginRequest tokenRequest = new QQVerifyLoginRequest(ctx.loginType, launchRecord, cb);
        RequestManager.getInstance().send(tokenRequest);
    }
    /**
     * 云端存在记录登录
     * 1. 保存登录数据
     * 2. 发消息进行本地记录校验
     */
    private void loginWithCloudRecordInner(QqLoginRet loginRet) {

        Logger2.info("YSDK_CG_LOGIN", "loginWithCloudRecordInner");
        // Saving first sets localLoginRet, so the readLoginRet call in cgInnerLogin checks this
        // record instead of reading the database.
        saveLoginRet(loginRet);
        Logger2.info("YSDK_DOCTOR", "QQ OK-loginWithCloudRecordInner");
        Message loginMessage = new Message();
        loginMessage.what = LOGIN_WITH_CG_INNER;
        callbackHandler.sendMessage(loginMessage);

    }

    /**
     * Reached only from VisitorLoginCallback.onError, through a LOGIN_WITH_CLOUD message. A null
     * record is ignored and nothing is notified.
     */
    private void loginWithCloudRecordAsync(QqLoginRet qqLoginRet, int visitor) {
        if (qqLoginRet != null) {

            LoginContext ctx = new LoginContext();
            ctx.loginRet = qqLoginRet;
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = LOGIN_TYPE_UI;
            // Unlike cgInnerLogin, this retry sets the anti-addiction flag. A failed reply then
            // also calls onLoginFailed, and checkZenvaRio receives true as its last argument.
            ctx.antiAddictCheck = true;
            TokenCheckCallback cb = new TokenCheckCallback(ctx);
            QQVerifyLoginRequest tokenRequest = new QQVerifyLoginRequest(ctx.loginType, qqLoginRet, cb);
            //游客登录开关
            tokenRequest.setVisitorSwitch(visitor);

            // The request carries the visitor switch, which is the errCode handed to onError and
            // passed along in msg.arg1.
            RequestManager.getInstance().send(tokenRequest);
        }
    }


    /**
     * 查询用户信息，异步回调UserRelationRet
     */
    @Override
    public void queryUserInfo(UserRelationListener userRelationListener) {
        Logger2.info("YSDK_USER_QQ", "QQ OK-queryUserInfo");
        Message queryMessage = callbackHandler.obtainMessage(QUERY_USER_INFO);
        // A null listener is sent too. The answer then goes to userListener instead.
        queryMessage.obj = userRelationListener;
        callbackHandler.sendMessage(queryMessage);
    }

    /**
     * 查询用户信息
     */
    private void queryUserInfoAsync(UserRelationListener listener) {
        Logger2.debug("queryUserInfoAsync");
        QqLoginRet loginRet = readLoginRet();
        // An invalid or expired token skips the request and answers at once with flag 3100,
        // reported with ticket 3.
        if (loginRet == null || loginRet.ret != 0) {
            UserRelationRet relationRet = new UserRelationRet();
            relationRet.info_type = 1;    //QQ
            relationRet.platform = ePlatform.QQ.val();
            relationRet.ret = 1;
            relationRet.flag = 3100;

            if (listener != null) {
                Logger2.debug("notify relation to :" + listener.toString());
                listener.OnRelationNotify(relationRet);
            } else {
                notifyRelation(relationRet);
            }
            reportQueryUserInfo(
                    3,
                    relationRet.flag,
                    relationRet.msg,
                    loginRet.open_id,
                    null,
                    System.currentTimeMillis());
        } else {
            // The record is read again, which repeats the expiry check before its open id and
            // token go into the request.
            loginRet = readLoginRet();
            RelationQueryParams params = new RelationQueryParams();
            params.startTime = System.currentTimeMillis();
            params.openId = loginRet.open_id;
            params.listener = listener;
            // The callback carries the start time, open id and listener, so
            // handleQueryUserInfoResult can report and answer the right caller.
            RelationQueryCallback cb = new RelationQueryCallback(params);
            QQUserInfoRequest userInfoRequest = new QQUserInfoRequest(loginRet.open_id, loginRet.accessToken, cb);
            RequestManager.getInstance().send(userInfoRequest);
        }

    }

    /**
     * 上报查询用户信息结果
     */
    private void reportQueryUserInfo(int ticket, int errCode, String msg, String openId, Map otherParam, long startTime) {
        // Adds the ticket to the extra parameters, creating a map when none is given. Tickets in
        // use: 0 success, 1 cache hit, 2 cache miss, 3 local token invalid, 4 other failure.
        if (otherParam == null) {
            otherParam = new HashMap();
        }
        otherParam.put("ticket", "" + ticket);
        StatReporter.reportEvent("YSDK_User_UserInfo_QQ", errCode, msg, ePlatform.QQ.val(), openId, otherParam, startTime, true);
    }


    /**
     * 上报数据
     */

    private void reportQQLogin(int ticket, QqLoginRet loginRet, Map extendedParams, long startTime) {
        Logger2.debug("reportQQLogin");
        // Only UI logins are reported as a click event; every other type keeps EventType.Default.
        EventType eventType = EventType.Default;

        // Maps the ticket to a report code: UI 1, local 7 or 8 depending on init mode, auto 3,
        // launch 4. An unknown ticket keeps 0.
        String loginType = "0";
        switch (ticket) {
            case LOGIN_TYPE_UI: {
                eventType = EventType.Click;
                loginType = "1"; //界面登录
                break;
            }
            case LOGIN_TYPE_LOCAL: {
                if (com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isInitOnCreate()) {
                    loginType = "7";
                } else {
                    loginType = "8";
                }
                break;
            }
            case LOGIN_TYPE_LOCAL_AUTO: {
                loginType = "3";
                break;
            }
            case LOGIN_TYPE_LAUNCH: {
                loginType = "4"; // 拉起登录
                break;
            }
        }
        if (extendedParams == null) {
            extendedParams = new HashMap();
        }
        // An exception while filling the parameters is printed and skipped, so the event is still
        // sent with whatever entries were already added.
        try {
            extendedParams.put("ticket", "" + ticket);
            extendedParams.put("isFirst", String.valueOf(loginRet.getUserType()));
            extendedParams.put("channel", com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getChannelId());
            extendedParams.put("regChannel", loginRet.getRegChannel());
            extendedParams.put("offerid", com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getOfferId());

            extendedParams.put("loginType", loginType);
            extendedParams.put("loginPlatform", "qq");
            extendedParams.put("loginErrorCode", String.valueOf(loginRet.flag));
            extendedParams.put("loginResponseErrorCode", String.valueOf(loginRet.errorCode));
            extendedParams.put("loginIsVisitor", ZenvaRioTimer.getInstance().isVisitor() ? "1" : "0");

            Logger2.debug("loginIsVisitor" + (ZenvaRioTimer.getInstance().isVisitor() ? "1" : "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        int errCode = loginRet.flag;
        String msg = loginRet.msg;
        int platform = loginRet.platform;
        String openId = loginRet.open_id;

        // Success or failure is chosen by flag alone; ret is not read here.
        if (errCode == 0) {
            StatReporter.reportSuccess(errCode,
                    msg,
                    platform,
                    openId,
                    extendedParams,
                    startTime,
                    true,
                    eventType, "");
        } else {
            StatReporter.reportFailure(errCode,
                    msg,
                    platform,
                    openId,
                    extendedParams,
                    startTime,
                    true,
                    eventType, "");
        }
    }

    /**
     * Builds both the WakeupRet returned to the caller and the launch record kept in
     * launchLoginRet, replacing any earlier launch record.
     */
    private WakeupRet parseWakeupIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // The openid extra is preferred; current_uin is used as the open id when it is empty.
        String openId = bundle.getString("openid");
        if (StringUtils.isEmpty(openId)) {
            openId = bundle.getString("current_uin");
        }
        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.platform = ePlatform.QQ.val();
        wakeupRet.open_id = openId;
        wakeupRet.ext_info = ErrorMessages.getExtInfo(bundle);

        QqLoginRet launchRecord = new QqLoginRet();
        launchRecord.platform = ePlatform.QQ.val();
        launchRecord.open_id = openId;

        String accessToken = bundle.getString("atoken");
        String payToken = bundle.getString("ptoken");
        if (!StringUtils.isEmpty(accessToken) &&
                !StringUtils.isEmpty(payToken)) {
            // Expiries are in epoch seconds: access token now plus 7,776,000 (3 × 30 days), pay
            // token now plus 518,400 (6 days). At 1,700,000,000 that gives 1,707,776,000 and
            // 1,700,518,400. readLoginRet then accepts the pay token for 475,200 seconds.
            long currentTime = System.currentTimeMillis() / 1000;
            long threeMonths = 60 * 60 * 24 * 30 * 3;
            launchRecord.accessToken = (accessToken);
            launchRecord.accessTokenExpire = (currentTime + threeMonths);
            launchRecord.payToken = (payToken);
            launchRecord.payTokenExpire = (currentTime + 60 * 60 * 24 * 6);
            launchRecord.ret = 0;
            launchRecord.flag = 0;
        }
        // pf_key is set whether or not the tokens were present.
        String pfKey = bundle.getString("pfKey");
        if (!StringUtils.isEmpty(pfKey)) {
            launchRecord.pf_key = (pfKey);
        }
        launchLoginRet = launchRecord;
        return wakeupRet;
    }

    //# ---------------- 回调类 ----------------
    private class LoginHandler extends Handler {
        public LoginHandler(Looper loginLooper) {
            super(loginLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message other than LOGIN is ignored.
            if (msg.what == LOGIN) {
                doLogin();
            }
        }
    }

    /**
     * Casts the generic response to QQUserInfoResponse and passes it, with the query params, to
     * handleQueryUserInfoResult.
     */
    private class RelationQueryCallback implements ResponseCallback {

        private RelationQueryParams params;

        public RelationQueryCallback(RelationQueryParams params) {
            this.params = params;
        }

        public void onResponse(QQUserInfoResponse resp) {
            handleQueryUserInfoResult(resp, params);
        }

        @Override
        public void onResponse(Object resp) {
            onResponse((QQUserInfoResponse) resp);
        }
    }

    /**
     * Forwards every message to the module's dispatchMessage on the callback looper.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper logicLooper) {
            super(logicLooper);
        }


        @Override
        public void handleMessage(Message msg) {
            QQUserModule.this.dispatchMessage(msg);
        }
    }

    /**
     * Handles the server verification reply for every login type. The LoginContext it holds
     * decides whether the listener is told, whether the record is saved and which errors are
     * dropped.
     */
    private class TokenCheckCallback implements ResponseCallback {
        private LoginContext context;

        public TokenCheckCallback(LoginContext ctx) {
            this.context = ctx;
        }

        @Override
        public void onResponse(Object resp) {
            onCheckResult((QQUserCheckResponse) resp);
        }

        public void onCheckResult(QQUserCheckResponse resp) {
            // On success the server data is merged into the context record, the same object that
            // is later saved and notified.
            if (resp.ret == 0) {
                context.loginRet.copyFrom(resp);
                HashMap extendedParams = new HashMap();
                extendedParams.put("isFirst", String.valueOf(resp.first));
                // Auto login only reports, refreshes the session and saves the record. The
                // listener is not told and the anti-addiction check is skipped.
                if (context.loginType == LOGIN_TYPE_LOCAL_AUTO) {
                    reportQQLogin(context.loginType, context.loginRet, extendedParams, context.startTime);
                    setSessionInfo(context.loginRet.open_id, context.loginRet.accessToken, context.loginRet.accessTokenExpire);
                    saveLoginRet(context.loginRet);
                    return;
                }
                // When checkZenvaRio returns true, VisitorLoginCallback finishes the login instead.
                // Nothing below runs, and the record is not saved yet.
                if (ZenvaRioTimer.getInstance().checkZenvaRio(resp.judgeLoginData, resp.visitorLoginData , new VisitorLoginCallback(context, extendedParams), context.antiAddictCheck)) {
                    return;
                }
                // Report, session, save and notify run in this order. The saved record becomes the
                // cache that later readLoginRet calls check.
                reportQQLogin(context.loginType, context.loginRet, extendedParams, context.startTime);
                setSessionInfo(context.loginRet.open_id, context.loginRet.accessToken, context.loginRet.accessTokenExpire);
                saveLoginRet(context.loginRet);
                notifyLoginResult(context.loginRet, context.loginType);
            } else {
                // A dropped error ends the flow with no listener call and no report.
                if (isIgnorableError(resp)) {
                    return;
                }

                QqLoginRet loginRet = new QqLoginRet();
                loginRet.ret = 1;
                // Every other server failure reaches the listener as flag 100105, with the
                // server's code in errorCode and its message in msg. Nothing is saved.
                loginRet.flag = 100105;
                loginRet.errorCode = resp.errorCode;
                loginRet.msg = resp.msg;

                loginRet.open_id = context.loginRet.open_id;

                notifyLoginResult(loginRet, context.loginType);
                reportQQLogin(context.loginType, loginRet, null, context.startTime);
                // Only the cloud retry sets antiAddictCheck, so only that path tells the
                // anti-addiction timer about the failure.
                if (context.antiAddictCheck) {
                    ZenvaRioTimer.getInstance().onLoginFailed();
                }
            }
        }

        /**
         * Returns true only for auto login with error code 100000, 100101, 100102 or -65. The same
         * four codes make handleQueryUserInfoResult fall back to the local cache.
         */
        private boolean isIgnorableError(QQUserCheckResponse resp) {
            if (context.loginType == LOGIN_TYPE_LOCAL_AUTO) {
                if (100000 == resp.errorCode || 100101 == resp.errorCode || 100102 == resp.errorCode || -65 == resp.errorCode) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Per-request state passed from a login flow to its callbacks. loginRet starts as the record
     * being verified; in a UI login onComplete replaces it with the record built from the result.
     */
    protected class LoginContext {
        public long startTime;
        public int loginType;
        public QqLoginRet loginRet;
        public boolean antiAddictCheck = false;
    }

    /**
     * Turns the Tencent UI login result into a QqLoginRet. Only a JSON result with a non-empty
     * token goes on to server verification; every other outcome is notified and reported here.
     */
    protected class QQLoginCallback implements IUiListener {

        private LoginContext context;

        public QQLoginCallback() {
        }

        public void setContext(LoginContext ctx) {
            context = ctx;
        }

        @Override
        public void onWarning(int warnCode) {
            Logger2.info("YSDK_USER_QQ", "QQLoginCallback onWarning " + warnCode);
        }

        @Override
        public void onComplete(Object obj) {
            Logger2.debug("QQLoginCallback onComplete");
            // A non-JSON result is a failure, told to the listener and reported.
            if (!(obj instanceof JSONObject)) {
                Logger2.info(" YSDK_LOGIN_QQ", "qq login callback obj err");
                Logger2.debug("QQLoginCallback onComplete \uFF0Carg0 instanceof JSONObject ");
                QqLoginRet loginRet = new QqLoginRet();
                loginRet.ret = 1;
                loginRet.flag = 101003;
                loginRet.msg = "QQLoginCallback onComplete \uFF0Carg0 instanceof JSONObject ";
                notifyLoginResult(loginRet, context.loginType);
                reportQQLogin(context.loginType, loginRet, null, context.startTime);
                return;
            }
            JSONObject jsonObject = (JSONObject) obj;
            try {
                String token = jsonObject.optString("access_token");
                String expiresIn = jsonObject.optString("expires_in");
                // A missing expires_in gives an empty string, which Integer.parseInt rejects, so
                // the catch below answers with flag 101003.
                int intExpiresIn = Integer.parseInt(expiresIn);
                QqLoginRet loginRet = new QqLoginRet();
                loginRet.open_id = jsonObject.optString("openid");

                long currentTime = System.currentTimeMillis() / 1000;
                // An empty token is a failure with flag 101000, but pay_token, pf and pfkey are
                // still read first. If any of them is missing, getString throws and the catch
                // answers with 101003 instead.
                if (TextUtils.isEmpty(token)) {
                    loginRet.ret = 1;
                    loginRet.flag = 101000;
                } else {
                    loginRet.ret = 0;
                    loginRet.flag = 0;
                    loginRet.accessToken = token;
                    // accessTokenExpire is in epoch seconds. For example, expires_in 7776000 at
                    // 1,700,000,000 gives 1,707,776,000.
                    loginRet.accessTokenExpire = currentTime + intExpiresIn;
                }
                loginRet.payToken = (jsonObject.getString("pay_token"));
                // The pay token lifetime is fixed at six days (518,400 seconds) and is not taken
                // from the result.
                loginRet.payTokenExpire = currentTime + 60 * 60 * 24 * 6;
                loginRet.pf = (jsonObject.getString("pf"));
                loginRet.pf_key = (jsonObject.getString("pfkey"));
                // create_timestamp is in milliseconds, while both expiries are in seconds.
                loginRet.create_timestamp = System.currentTimeMillis();
                if (loginRet.ret != 0) {
                    Logger2.info(" YSDK_LOGIN_QQ", "token empty");
                    notifyLoginResult(loginRet, context.loginType);
                    reportQQLogin(context.loginType, loginRet, null, context.startTime);
                    return;
                } else {
                    Logger2.info(" YSDK_LOGIN_QQ", "check token");
                    // The new record replaces the context's record, so TokenCheckCallback merges
                    // into, saves and notifies this object.
                    context.loginRet = loginRet;
                    TokenCheckCallback cb = new TokenCheckCallback(context);
                    QQVerifyLoginRequest tokenRequest = new QQVerifyLoginRequest(context.loginType, loginRet, cb);
                    RequestManager.getInstance().send(tokenRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
                QqLoginRet loginRet = new QqLoginRet();
                loginRet.platform = ePlatform.QQ.val();
                loginRet.ret = 1;
                loginRet.flag = 101003;
                loginRet.msg = e.toString();
                notifyLoginResult(loginRet, context.loginType);
                reportQQLogin(context.loginType, loginRet, null, context.startTime);
                return;
            }
        }

        @Override
        public void onError(UiError uiError) {
            QqLoginRet loginRet = new QqLoginRet();
            loginRet.platform = ePlatform.QQ.val();
            loginRet.ret = 1;
            // UI errors become flag 1002, with the SDK error code and detail kept in msg.
            loginRet.flag = 1002;
            loginRet.msg = "QQLoginCallback onError " + uiError.errorCode + " " + uiError.errorDetail;
            notifyLoginResult(loginRet, context.loginType);
            reportQQLogin(context.loginType, loginRet, null, context.startTime);
            return;
        }

        @Override
        public void onCancel() {
            Logger2.debug("QQLoginCallback onCancel");
            QqLoginRet loginRet = new QqLoginRet();
            loginRet.ret = 1;
            // Cancel becomes flag 1001. As with onError and the failures in onComplete, nothing is
            // saved.
            loginRet.flag = 1001;
            loginRet.msg = "qq login user canceled";
            notifyLoginResult(loginRet, context.loginType);
            reportQQLogin(context.loginType, loginRet, null, context.startTime);
            return;
        }
    }

    /**
     * Returns the cached record after rewriting its ret and flag from the current time, loading it
     * from the database first when the cache is empty. Any exception yields a new failure record
     * with flag 101000 that is not cached. A null from the database also ends there, because the
     * toString log line throws, and the next call tries the database again.
     */
    private QqLoginRet readLoginRet() {
        Logger2.info("YSDK_USER_QQ", "getQQUserLoginRet");
        try {

            //get cache
            if (localLoginRet == null) {
                Logger2.info("YSDK.UserModule", "qqUserModule getLoginRecord == null");
                localLoginRet = readLastLoginRetFromDb();
                Logger2.info("YSDK.UserModule", "qqUserModule mLocalLoginRet= " + localLoginRet.toString());
            }
            long current = System.currentTimeMillis() / 1000;
            // The access token counts as expired one day (86,400 s) early and the pay token twelve
            // hours (43,200 s) early. For example, with accessTokenExpire 1,707,776,000 the record
            // fails with 101001 from 1,707,689,601 on. The access check runs first, so when both
            // have expired the flag is 101001.
            if (current > (localLoginRet.accessTokenExpire - 60 * 60 * 24)) {
                Logger2.info("YSDK.UserModule", "getLoginRecord 2");
                localLoginRet.ret = 1;
                localLoginRet.flag = 101001;
            } else if (current > (localLoginRet.payTokenExpire - 60 * 60 * 12)) {
                Logger2.info("YSDK.UserModule", "getLoginRecord 3");
                localLoginRet.ret = 1;
                localLoginRet.flag = 101002;
            } else {
                Logger2.info("YSDK.UserModule", "getLoginRecord 4");
                localLoginRet.ret = 0;
                localLoginRet.flag = 0;
            }
            Logger2.info("YSDK_USER_QQ", "getQQUserLoginRet：" + localLoginRet.flag);
            return localLoginRet;
        } catch (Exception e) {
            Logger2.error("YSDK_USER_QQ", "getQQUserLoginRet " + e.getMessage());
            QqLoginRet ret = new QqLoginRet();
            ret.ret = 1;
            ret.flag = 101000;
            ret.msg = "token empty";
            return ret;
        }
    }

    private QqLoginRet readLastLoginRetFromDb() {
        Logger2.info("YSDK_USER_QQ", "read Last QQUserLoginRet Form DB");
        return QQUserTable.queryLatestLoginInfo();
    }

    /**
     * Sets the cache to this same object before writing it, so readLoginRet returns it without
     * reading the database.
     */
    private void saveLoginRet(QqLoginRet value) {
        Logger2.info("YSDK_USER_QQ", "save QQUserLoginRet To DB");
        localLoginRet = value;

        QQUserTable.saveLoginInfo(value);
    }

    /**
     * Per-query data for a user-info request; a null listener sends the answer to userListener.
     */
    protected class RelationQueryParams {
        public long startTime = 0;
        public String openId = "";
        public UserRelationListener listener = null;
    }

    /**
     * Builds one UserRelationRet from the user-info reply. It is sent to the request's own
     * listener, or to userListener when the request had none.
     */
    private void handleQueryUserInfoResult(QQUserInfoResponse resp, RelationQueryParams params) {
        UserRelationRet relationRet = new UserRelationRet();
        relationRet.info_type = 1; //QQ
        relationRet.platform = ePlatform.QQ.val();
        if (resp.ret == 0) {
            QQUserInfo userInfo = resp.userInfo;
            // A success reply without user info still counts as a failure: flag 3201, ticket 4.
            if (userInfo != null) {
                relationRet.ret = 0;
                relationRet.flag = 0;
                relationRet.msg = "qq query user info succ!";
                relationRet.persons.add(userInfo);
                reportQueryUserInfo(
                        0,
                        relationRet.flag,
                        relationRet.msg,
                        params.openId,
                        null,
                        params.startTime);
            } else {
                relationRet.ret = 1;
                relationRet.flag = 3201;
                relationRet.msg = resp.toString();
                reportQueryUserInfo(
                        4,
                        relationRet.flag,
                        relationRet.msg,
                        params.openId,
                        null,
                        params.startTime);
            }

        } else {
            int errorCode = resp.errorCode;
            // 这些错误码时尝试读取本地缓存的用户信息
            if (100000 == errorCode || 100101 == errorCode || 100102 == errorCode || -65 == errorCode) {
                // The cache lookup uses the open id the request was sent with. A person without an
                // open id counts as a miss.
                PersonInfo personInfo = QQUserTable.queryPersonInfo(params.openId);

                if (personInfo != null && !StringUtils.isEmpty(personInfo.openId)) {
                    relationRet.ret = 0;
                    relationRet.flag = 0;
                    relationRet.msg = "qq query user info succ from local cache!";
                    relationRet.persons.add(personInfo);
                    reportQueryUserInfo(
                            1,
                            relationRet.flag,
                            relationRet.msg,
                            params.openId,
                            null,
                            params.startTime);

                } else {
                    // A cache miss returns flag 100105, the same as other server errors, but is
                    // reported with ticket 2.
                    relationRet.ret = 1;
                    relationRet.flag = 100105;
                    relationRet.msg = "qq query user info from local cache failed!" + resp.toString();
                    reportQueryUserInfo(
                            2,
                            relationRet.flag,
                            relationRet.msg,
                            params.openId,
                            null,
                            params.startTime);
                }
            } else {
                relationRet.ret = 1;
                relationRet.flag = 100105;
                relationRet.msg = resp.toString();

                reportQueryUserInfo(
                        4,
                        relationRet.flag,
                        relationRet.msg,
                        params.openId,
                        null,
                        params.startTime);
            }
        }

        if (params.listener != null) {
            Logger2.debug("notify relation to :" + params.listener.toString());
            params.listener.OnRelationNotify(relationRet);
        } else {
            notifyRelation(relationRet);
        }
    }

    /**
     * Drops the result when no user listener is set.
     */
    private void notifyRelation(UserRelationRet relationRet) {
        if (userListener != null && relationRet != null) {
            userListener.OnRelationNotify(relationRet);
        }
    }

    /**
     * Null strings become empty. The SDK takes the remaining lifetime as a string of seconds, so
     * the absolute expiry is turned into seconds left: expiry 1,707,776,000 at now 1,700,000,000
     * gives "7776000". Nothing happens without a Tencent instance.
     */
    private void setSessionInfo(String openId, String accessToken, long accessExpireTime) {
        openId = openId == null ? "" : openId;
        accessToken = accessToken == null ? "" : accessToken;
        if (tencent != null) {
            tencent.setOpenId(openId);
            long expires = accessExpireTime - System.currentTimeMillis() / 1000;
            tencent.setAccessToken(accessToken, expires + "");
        }
    }

    /**
     * 云端记录保存后校验本地登录态
     * 仅内部调用
     */
    private void cgInnerLogin() {
        Logger2.debug("cgInnerLoginAsync");

        // Reads, through the cache, the record just saved by loginWithCloudRecordInner, so an
        // expired cloud record fails here before any request.
        QqLoginRet loginRet = readLoginRet();
        if (loginRet == null||loginRet.ret != 0) {
            loginRet = new QqLoginRet();
            loginRet.platform = ePlatform.QQ.val();
            loginRet.ret = 1;
            loginRet.flag = 3100;
            loginRet.msg = "qq local token invalid";
            // This check is notified and reported as a UI login.
            notifyLoginResult(loginRet, LOGIN_TYPE_UI);
            reportQQLogin(LOGIN_TYPE_UI, loginRet, null, System.currentTimeMillis());

        } else {
            LoginContext ctx = new LoginContext();
            ctx.loginRet = loginRet;
            ctx.startTime = System.currentTimeMillis();
            // Verification runs as a UI login with antiAddictCheck false. If checkZenvaRio then
            // calls onError, the retry goes through loginWithCloudRecordAsync.
            ctx.loginType = LOGIN_TYPE_UI;
            TokenCheckCallback cb = new TokenCheckCallback(ctx);
            QQVerifyLoginRequest tokenRequest = new QQVerifyLoginRequest(ctx.loginType, loginRet, cb);
            RequestManager.getInstance().send(tokenRequest);
        }
    }

    /**
     * Runs on the callback looper and routes each message code to its flow. LOGIN is not handled
     * here because it goes to the login handler.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case LOGIN_WITH_LOCAL: {
                // Anything other than Boolean true, null included, selects the manual local login.
                if (msg.obj instanceof Boolean && (Boolean) msg.obj) {
                    Logger2.warn("YSDK_USER_QQ", "localLoginAsync is auto!!!");
                    loginAuto();
                } else {
                    Logger2.warn("YSDK_USER_QQ", "localLoginAsync is not auto!!!");
                    localLoginInner();
                }
                break;
            }

            case LOGIN_WITH_CLOUD: {
                // A message whose obj is not a QqLoginRet is dropped.
                if (msg.obj instanceof QqLoginRet) {
                    QqLoginRet qqLoginRet = (QqLoginRet) msg.obj;
                    loginWithCloudRecordAsync(qqLoginRet, msg.arg1);
                }

                break;
            }
            case LOGIN_WITH_LAUNCH_RECORD: {
                loginWithLaunchRecordInner();
                break;
            }
            case LOGIN_WITH_CG_INNER: {
                cgInnerLogin();
                break;
            }
            case QUERY_USER_INFO: {
                UserRelationListener listener = null;
                if (msg.obj instanceof UserRelationListener) {
                    listener = (UserRelationListener) msg.obj;
                } else {
                    Logger2.warn("YSDK_USER_QQ", "queryUserInfoAsync listener is null");
                }
                queryUserInfoAsync(listener);
            }
            default:
                break;
        }
    }


    /**
     * Returns the raw launch record, or null before any QQ wake-up and after logout. Unlike
     * getLoginRecord, no expiry check or token list is applied.
     */
    @Override
    public UserLoginRet getLaunchRecord() {
        return launchLoginRet;
    }

    /**
     * Adds the access token as type 1 and the pay token as type 2, each with its epoch-second
     * expiry. For a null input no tokens are added, and platform is still set to QQ.
     */
    private UserLoginRet toUserLoginRet(QqLoginRet qqLoginRet) {
        Logger2.info("YSDK_USER_QQ", "QQUserLoginRet2UserLoginRet");
        UserLoginRet loginRet = new UserLoginRet(qqLoginRet);
        loginRet.platform = ePlatform.QQ.val();
        if (qqLoginRet != null) {
            UserToken qqToken = new UserToken();
            qqToken.type = 1;
            qqToken.value = qqLoginRet.accessToken;
            qqToken.expiration = qqLoginRet.accessTokenExpire;
            loginRet.token.add(qqToken);

            UserToken payToken = new UserToken();
            payToken.type = 2;
            payToken.value = qqLoginRet.payToken;
            payToken.expiration = qqLoginRet.payTokenExpire;
            loginRet.token.add(payToken);
        }
        return loginRet;
    }

    /**
     * A null result is replaced by a failure with flag 1002.
     */
    private void notifyLoginResult(QqLoginRet result, int ticket) {
        if (result == null) {
            result = new QqLoginRet();
            result.ret = 1;
            result.flag = 1002;
            result.msg = "notify game login ret is null";
        }
        // UI and launch logins both report login type 0 to the game; local is 1 and auto is 2.
        switch (ticket) {
            case LOGIN_TYPE_UI: {
                result.setLoginType(0);
                break;
            }
            case LOGIN_TYPE_LOCAL: {
                result.setLoginType(1);
                break;
            }
            case LOGIN_TYPE_LOCAL_AUTO: {
                result.setLoginType(2);
                break;
            }
            case LOGIN_TYPE_LAUNCH: {
                result.setLoginType(0);
                break;
            }
            default:
                break;
        }
        // The listener receives a UserLoginRet built by toUserLoginRet, carrying the token list.
        if (userListener != null) {
            UserLoginRet ret = toUserLoginRet(result);
            userListener.OnLoginNotify(ret);
        }
    }


    /**
     * Only request codes 11101 and 10102 are handled. For them the shared uiListener gets a fresh
     * UI context, the data goes to Tencent.onActivityResultData with that listener, and true marks
     * the result as consumed. Other codes return false.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        //判断是否是qq登录的回调
        Logger2.info("YSDK_USER_QQ", "onActivityResult requestCode:" + requestCode);
        Logger2.info("YSDK_USER_QQ", "onActivityResult resultCode:" + resultCode);
        if ((requestCode == 11101)
                || (requestCode == 10102)) {
            LoginContext ctx = new LoginContext();
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = LOGIN_TYPE_UI;
            uiListener.setContext(ctx);
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            return true;
        }
        return false;
    }

    /**
     * Finishes a login that checkZenvaRio took over, using the same context and report parameters
     * the token callback would have used.
     */
    private class VisitorLoginCallback implements AntiAddictionCallback {

        private LoginContext context;
        private Map extraParams;

        public VisitorLoginCallback(LoginContext ctx, Map params) {
            context = ctx;
            extraParams = params;
        }

        @Override
        public void onVisitorLogin() {
            //游客登录
            QqLoginRet loginRet = context.loginRet;
            // Visitor login is forced to success, then saved, notified and reported like a normal
            // login.
            loginRet.ret = 0;
            loginRet.flag = 0;
            loginRet.msg = "visitor login";
            setSessionInfo(loginRet.open_id, loginRet.accessToken, loginRet.accessTokenExpire);
            saveLoginRet(context.loginRet);
            notifyLoginResult(context.loginRet, context.loginType);
            reportQQLogin(context.loginType, context.loginRet, extraParams, context.startTime);
        }

        @Override
        public void onAntiAddictLimit(AntiAddictRet antiAddictRet) {
            //防沉迷限制，登录态已保存
            QqLoginRet loginRet = context.loginRet;
            // Under the limit the login state is still saved. ret and flag are not changed here,
            // and hasAddictInstructions tells the game about the limit.
            setSessionInfo(loginRet.open_id, loginRet.accessToken, loginRet.accessTokenExpire);
            saveLoginRet(context.loginRet);

            context.loginRet.hasAddictInstructions = true;

            notifyLoginResult(context.loginRet, context.loginType);
            reportQQLogin(context.loginType, context.loginRet, extraParams, context.startTime);
        }

        @Override
        public void onNotRealNameRegistered() {
            //拒绝游客登陆
            QqLoginRet loginRet = context.loginRet;
            // Real-name failures are notified and reported but not saved, and the session is not
            // updated.
            loginRet.ret = 1;
            loginRet.flag = 3101;
            loginRet.msg = "user not register realname";
            notifyLoginResult(loginRet, context.loginType);
            reportQQLogin(context.loginType, loginRet, extraParams, context.startTime);
        }

        @Override
        public void onNeedRealName() {
            //未检测到身份证
            QqLoginRet loginRet = context.loginRet;
            loginRet.ret = 1;
            // Same as onNotRealNameRegistered, but with flag 3103.
            loginRet.flag = 3103;
            loginRet.msg = "user need register realname";
            notifyLoginResult(loginRet, context.loginType);
            reportQQLogin(context.loginType, loginRet, extraParams, context.startTime);
        }

        @Override
        public void onError(int errCode) {
            // An error re-queues the same record as LOGIN_WITH_CLOUD with errCode in arg1, which
            // becomes the visitor switch of the retried verification.
            Message msg = new Message();
            msg.what = LOGIN_WITH_CLOUD;
            msg.arg1 = errCode;
            msg.obj = context.loginRet;
            callbackHandler.sendMessage(msg);
        }
    }
}
