/*
 * Handles WeChat account login for the game: it sends an auth request through the OpenSDK or opens
 * a QR-code screen, turns wake-up intents into a pending record, verifies stored or returned
 * tokens with the server, and queries the player's profile. Public entry points post Messages to
 * two Handlers made in init, login to looper 0 and the rest to looper 1. Server replies reach
 * LoginTokenCallback or RelationQueryCallback, which save the record, send a stats event and
 * notify the UserListener. lastLoginRet caches the stored record, and pendingLoginRet holds the
 * latest wake-up record until launchLoginAsync consumes it.
 */
package app.wxlogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import com.tencent.ysdk.shell.framework.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import app.user.PriteDorManager;
import app.user.QQUserInfo;
import zenvario.ZenvaRioTimer;
import module.BaseUserModule;
import device.DeviceInfo2;
import report.LoginReporter;
import app.stat.EventType;
import app.stat.StatReporter;
import user.WxUserTableModel;
import errors.ErrorMessages;
import util.StringUtils;
import callback.AntiAddictionCallback;
import wxauth.WxFirstLoginResponse;
import wxauth.WxUserInfoRequest;
import wxauth.WxUserInfoResponse;
import wxauth.WxVerifyCodeRequest;
import wxauth.WxVerifyLoginRequest;

/**
 * 微信功能模块
 */
public class WxUserModule extends BaseUserModule implements PriteDorManager {

    /**
     * Reporting data for one login ticket type. loginType is the category string that ends up in
     * the report's loginType parameter, after the swap done in reportLoginResult. reportType is
     * the EventType handed to StatReporter.
     */
    static class LoginTypeInfo {
        public LoginTypeInfo(String name, String loginType, EventType reportType) {
            this.loginType = loginType;
            this.reportType = reportType;
        }

        private String loginType;

        private EventType reportType;
    }

    /**
     * Runs every message on the looper given in init (YsdkCore looper 1) and routes it to
     * dispatchMessage, so local, launch, query and guest logins run one after another on that
     * thread.
     */
    private class CallbackHandler extends Handler {
        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            WxUserModule.this.dispatchMessage(msg);
        }
    }

    /**
     * Acts only on what == 1, which login() posts; any other code is dropped without effect.
     */
    private class LoginHandler extends Handler {
        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                Logger.d("YSDK_USER_WX", "loginAsync");
                loginAsync();
            }
        }
    }

    // 登录票据类型 -> 上报事件信息
    private static final Map loginTypeMap = new HashMap();
    /**
     * Created in init on YsdkCore looper 0; only login() posts to it.
     */
    private Handler loginHandler;
    /**
     * Created in init on looper 1; it receives what codes 2 to 5 from loginWithLocalRecord,
     * loginWithLaunchRecord, queryUserInfo and VisitorLoginCallback.onError.
     */
    private Handler callbackHandler;

    static {
        // Keys are the int login types used across this class, autoboxed to Integer, so lookups
        // with an int match. Several types share one category: 2, 3 and 5 all report "2", 6, 7 and
        // 8 report "4", and 9, 10 and 11 report "3". A type not put here, such as 4, gets category
        // "0" from the fallback in reportLoginResult and reportResponse.
        loginTypeMap.put(1,
                new LoginTypeInfo("YSDK_User_Login_FirstLogin_WX", "1", EventType.Click));
        loginTypeMap.put(12,
                new LoginTypeInfo("YSDK_User_Login_FirstScanLogin_WX", "1", EventType.Default));

        loginTypeMap.put(2,
                new LoginTypeInfo("YSDK_User_Login_LocalLogin_WX", "2", EventType.Default));
        loginTypeMap.put(3,
                new LoginTypeInfo("YSDK_User_Login_LocalLogin_WX", "2", EventType.Default));
        loginTypeMap.put(5,
                new LoginTypeInfo("YSDK_User_Login_LocalLogin_WX", "2", EventType.Default));

        loginTypeMap.put(6,
                new LoginTypeInfo("YSDK_User_Login_LauncherLogin_WX", "4", EventType.Default));
        loginTypeMap.put(7,
                new LoginTypeInfo("YSDK_User_Login_LauncherLogin_WX", "4", EventType.Default));
        loginTypeMap.put(8,
                new LoginTypeInfo("YSDK_User_Login_LauncherLogin_WX", "4", EventType.Default));

        loginTypeMap.put(9,
                new LoginTypeInfo("YSDK_User_Login_TimerLogin_WX", "3", EventType.Default));
        loginTypeMap.put(10,
                new LoginTypeInfo("YSDK_User_Login_TimerLogin_WX", "3", EventType.Default));
        loginTypeMap.put(11,
                new LoginTypeInfo("YSDK_User_Login_TimerLogin_WX", "3", EventType.Default));
    }

    /**
     * Stays null unless init found a non-empty app id; checkWXEnv and loginAsync call it directly,
     * and getPlatformObject hands it out.
     */
    private IWXAPI wxApi = null;
    /**
     * Set by setUserListener. Login results go to its OnLoginNotify, and relation results go to
     * its OnRelationNotify when a query carries no listener of its own.
     */
    UserListener userListener;

    // 主要用于内存存储wx登陆成功之后的数据（包括微信平台返回的数据）
    private WxUserLoginRet lastLoginRet = null;

    /**
     * Record built from the latest wake-up intent by handleLoginIntent or handleOnReqIntent.
     * launchLoginAsync reads and clears it, getLaunchRecord exposes it, and logout drops it.
     */
    private WxUserLoginRet pendingLoginRet = null;
    /**
     * Set to true by handleLoginIntent; while true, code-based and failed launch logins use type 1
     * instead of 6 or 8, which changes both the report category and the ticket.
     */
    private boolean fromWxCallback = false;

    /**
     * Epoch seconds of the last refresh request sent; because it starts at 0, the first
     * refreshWXToken call always passes the one-minute check.
     */
    private long lastRefreshTime = 0;

    public WxUserModule() {
        this.moduleName = "user_wx";
    }

    /**
     * Returns 2000 when the WeChat app is not installed and 0 otherwise; loginAsync takes 2000 as
     * the cue for QR-code login. wxApi must have been created by init.
     */
    private int checkWXEnv() {
        Logger.d("YSDK_USER_WX", "checkWXEnv");
        if (!wxApi.isWXAppInstalled()) {
            Logger.d("weixin not install");
            return 2000;
        }

        return 0;
    }

    /**
     * Loads the stored record once into lastLoginRet, then rewrites its ret, flag and msg in place
     * from the token expiry times in seconds, so every caller shares the same updated object.
     * Example at now = 1,000,000: refreshTokenExpire 1,050,000 lies within 86,400 s, giving flag
     * 3100; refreshTokenExpire 2,000,000 with accessTokenExpire 1,001,000 lies within 1,800 s,
     * giving 102002; with accessTokenExpire 1,010,000 instead, the result is ret 0.
     */
    private WxUserLoginRet getWXUserLoginRet() {
        Logger.d("YSDK_USER_WX", "getWXUserLoginRet");

        try {
            // This method reads the DB again only after logout has set the cache back to null;
            // saveLoginRet also replaces the cached object directly.
            if (null == lastLoginRet) {
                lastLoginRet = readLastLoginRetFromDb();
            }
            // refresh token 距离过期不足一天，或 access token 距离过期不足30分钟，判断token过期
            long curTime = System.currentTimeMillis() / 1000;
            // Both sub-branches end with ret 1 and flag 3100 and differ only in the message; the
            // branch on an empty refresh token picks the no-record message.
            if (curTime > lastLoginRet.refreshTokenExpire - 24 * 3600) {
                if (!StringUtils.isEmpty(lastLoginRet.refreshToken)) {
                    Logger.d("YSDK_USER_WX",
                            "UserLoginRet flag：102003;wx refresh token expired！");

                    lastLoginRet.ret = 1;
                    lastLoginRet.flag = 3100;
                    lastLoginRet.msg = "wx refresh token expired!";
                } else {
                    Logger.d("YSDK_USER_WX", "UserLoginRet flag：3100"
                            + ";get login ret failed, on login recrod in db! ");

                    lastLoginRet.ret = 1;
                    lastLoginRet.flag = 3100;
                    lastLoginRet.msg = "get login ret failed, on login recrod in db!";
                }
            } else if (curTime > lastLoginRet.accessTokenExpire - 1800) {
                lastLoginRet.ret = 1;
                lastLoginRet.flag = 102002;
                lastLoginRet.msg = "wx access token expired！";
            } else {
                // success
                lastLoginRet.ret = 0;
                lastLoginRet.flag = 0;
                lastLoginRet.msg = "wx login succ！";
            }

            return lastLoginRet;
        } catch (Exception e) {
            Logger.e("YSDK_USER_WX", "getWXUserLoginRet " + e.getMessage());
        }

        // Reached only when the lookup or the checks throw, for example when lastLoginRet is still
        // null after the DB read and the field access fails. The caller then gets a new record
        // with ret 1 and flag 102002 and no tokens.
        WxUserLoginRet userLoginRet = new WxUserLoginRet();
        userLoginRet.ret = 1;
        userLoginRet.flag = 102002;
        userLoginRet.msg = "wx access token expired！";

        return userLoginRet;
    }

    /**
     * Consumes pendingLoginRet, preferring tokens over a code. A record with both access and
     * refresh tokens is verified as type 7; otherwise a non-empty wxCode is exchanged as type 1 or
     * 6; anything else is reported as a failure at once. Network replies land in
     * LoginTokenCallback, which saves, reports and notifies.
     */
    private void launchLoginAsync() {
        Logger.d("YSDK_USER_WX", "launchLoginAsync");
        Logger.d("YSDK_LOGIN_WX", "wx launch login");

        // handleOnReqIntent fills these tokens only when the wake-up open id matched the stored
        // player's, so other wake-ups fall through to the code check.
        if (null != pendingLoginRet && !StringUtils.isEmpty(pendingLoginRet.accessToken)
                && !StringUtils.isEmpty(pendingLoginRet.refreshToken)) {
            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_TOKEN_LOGIN");
            // 表示是用 wake up 方式启动的
            Logger.d("YSDK_LOGIN_WX", "wx check token");

            // 处理启动之后的token返回
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.loginRet = pendingLoginRet;
            loginRequest.startTime = System.currentTimeMillis();
            // Type 7 reports as a launcher login (category "4"), and notifyGameLogin tags it as a
            // first login (0).
            loginRequest.loginType = 7;

            // 请求微信token
            LoginTokenCallback callback = new LoginTokenCallback(loginRequest);
            WxVerifyLoginRequest request = new WxVerifyLoginRequest(loginRequest.loginType, pendingLoginRet.open_id,
                    pendingLoginRet.accessToken, pendingLoginRet.refreshToken,
                    pendingLoginRet.getRegChannel(), 0, callback);

            RequestManager.getInstance().send(request);
        } else if (null != pendingLoginRet && !StringUtils.isEmpty(pendingLoginRet.wxCode)) {
            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_CODE_LOGIN");
            Logger.d("YSDK_LOGIN_WX", "wx check first token");

            LoginRequest loginRequest = new LoginRequest();
            loginRequest.startTime = System.currentTimeMillis();
            // A code from the auth reply handled by handleLoginIntent uses type 1 (category "1");
            // a code that arrived without that flag uses type 6 (category "4").
            loginRequest.loginType = fromWxCallback ? 1 : 6;
            loginRequest.loginRet = pendingLoginRet;

            // 用微信返回的code换取token
            LoginTokenCallback callback = new LoginTokenCallback(loginRequest);
            WxVerifyCodeRequest request = new WxVerifyCodeRequest("", pendingLoginRet.wxCode, loginRequest.loginType,
                    callback);
            RequestManager.getInstance().send(request);
        } else {
            // A pending record without usable tokens or code is marked as failed; it keeps a
            // failure flag set by handleIntent, else it asks for a new login (3100).
            if (null != pendingLoginRet) {
                Logger.d("YSDK_USER_WX", "wx login failed");

                pendingLoginRet.ret = 1;
                pendingLoginRet.flag = pendingLoginRet.flag == 0 ? 3100 : pendingLoginRet.flag;
                pendingLoginRet.platform = ePlatform.WX.val();

                // 回调失败信息
                int loginType = fromWxCallback ? 1 : 8;
                notifyGameLogin(pendingLoginRet, loginType);
                reportLoginResult(loginType, pendingLoginRet, null, System.currentTimeMillis(), true);
            } else {
                Logger.d("YSDK_USER_WX", "wake up login failed, token is not good!");

                // With no pending record at all, a fresh failure record is built; its flag is left
                // at its default value.
                WxUserLoginRet userLoginRet = new WxUserLoginRet();
                userLoginRet.ret = 1;
                userLoginRet.platform = ePlatform.WX.val();
                userLoginRet.msg = "wake up login failed, token is not good!";
                // 回调失败信息
                int loginType = fromWxCallback ? 1 : 8;
                notifyGameLogin(userLoginRet, loginType);
                reportLoginResult(loginType, userLoginRet, null, System.currentTimeMillis(), true);
            }
        }

        // The pending record is consumed exactly once, whichever branch ran. getLaunchRecord
        // returns null after this.
        pendingLoginRet = null;
    }

    /**
     * Runs on the login looper after login(). A missing WeChat app opens the QR-code screen
     * instead of failing. A true sendReq only means the request was handed over, and handleIntent
     * recognizes the reply by the transaction "YSDKAuthLogin", so the value set here must stay in
     * step with it. Only a false sendReq notifies the game now.
     */
    private void loginAsync() {
        Logger.d("YSDK_USER_WX", "loginAsync");

        com.tencent.ysdk.shell.framework.tips.UsageTips.printWechatLoginTips();

        int code = checkWXEnv();
        WxUserLoginRet userLoginRet = new WxUserLoginRet();

        userLoginRet.platform = ePlatform.WX.val();
        Logger.d("YSDK_USER_WX", "code :" + code);

        // The QR-code path reports type 12 with flag 2000 but sends no OnLoginNotify and does not
        // set ret to 1.
        if (2000 == code) { // 没有wx环境，走扫码登陆
            Logger.d("YSDK_LOGIN_WX", "wx not install");
            Logger.d("YSDK_USER_WX", "WX NotInstall Enter QRCode");

            userLoginRet.flag = 2000;
            userLoginRet.msg = "Weixin NOT Installed";

            reportLoginResult(12, userLoginRet, null,
                    System.currentTimeMillis(), true);
            launchQRCodeActivity();
        } else if (2001 == code) { // 这个版本的SDK api不支持
            Logger.d("YSDK_LOGIN_WX", "wx not supportApi");

            userLoginRet.ret = 1;
            userLoginRet.flag = 2001;
            userLoginRet.msg = "Weixin API NOT Support";

            // 回调失败信息
            notifyGameLogin(userLoginRet, 1);
            reportLoginResult(1, userLoginRet, null,
                    System.currentTimeMillis(), true);
            LoginReporter.report(-1, "1", ePlatform.WX);
        } else { // 用微信api登录
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
            req.state = "none";
            req.transaction = "YSDKAuthLogin";
            Logger.d("YSDK_USER_WX", "wexin sendReq");

            boolean sendReqRet = wxApi.sendReq(req);

            Logger.d("YSDK_USER_WX", "lauchWXPlatForm wx SendReqRet: " + sendReqRet);
            Logger.d("YSDK_LOGIN_WX", "wx sendReq " + sendReqRet);

            // sendReq returned false, so failure goes to the game right away with flag 2004 and
            // type 1.
            if (!sendReqRet) {
                userLoginRet.ret = 1;
                userLoginRet.flag = 2004;
                userLoginRet.msg = "Weixin login fail, sendReq false";

                notifyGameLogin(userLoginRet, 1);
                reportLoginResult(1, userLoginRet, null,
                        System.currentTimeMillis(), true);
            }
            // LoginReporter gets 0 or -1 with category "1", whichever way sendReq went.
            LoginReporter.report(sendReqRet ? 0 : -1, "1", ePlatform.WX);
        }

    }

    /*
     * 从数据库中取出上次登录微信成功之后存下来的数据
     */
    private WxUserLoginRet readLastLoginRetFromDb() {
        Logger.d("YSDK_USER_WX", "read Last WXUserLoginRet Form DB");
        return WxUserTableModel.queryLatestLoginInfo();
    }

    private void launchQRCodeActivity() {
        Logger.d("YSDK_USER_WX", "lauchQRCodeActivity ");
        Logger.d("YSDK_LOGIN_WX", "wx scanLogin");
        QRActivity.enterActivity(YsdkCore.getInstance().getCurrentActivity());
        LoginReporter.report(0, "5", ePlatform.WX);
    }

    /**
     * Returns 0 only when a verify request was sent for a record with ret 0. A 102002 record goes
     * to refreshWXToken as type 10, and any other failure notifies the game with type 11 and flag
     * 3100; both of these return -1. Example: a record whose access token ends in 10 minutes has
     * flag 102002, so a refresh starts and autoLoginAsync reports -1.
     */
    private int tryLocalAutoLogin(WxUserLoginRet ret) {
        int result = -1;
        if (null != ret && ret.ret == 0) {
            Logger.d("YSDK_LOGIN_WX", "local auto login");
            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_AUTO_LOGIN");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.startTime = System.currentTimeMillis();
            loginRequest.loginType = 9;
            loginRequest.loginRet = ret;
            LoginTokenCallback callback = new LoginTokenCallback(loginRequest);
            WxVerifyLoginRequest request = new WxVerifyLoginRequest(loginRequest.loginType, ret.open_id,
                    ret.accessToken, ret.refreshToken, ret.getRegChannel(), 1,
                    callback);
            RequestManager.getInstance().send(request);

            result = 0;
        } else {
            if (null != ret && 102002 == ret.flag) {
                // refreshWXToken may drop this call under its one-minute limit, and then nothing
                // is reported or notified for this attempt.
                refreshWXToken(10, ret);
            } else {
                Logger.d("YSDK_LOGIN_WX", "local auto login fail");
                WxUserLoginRet needReLoginRet = new WxUserLoginRet();
                needReLoginRet.platform = ePlatform.WX.val();
                needReLoginRet.ret = 1;
                needReLoginRet.flag = 3100;
                needReLoginRet.msg = "wx local token invalid";
                notifyGameLogin(needReLoginRet, 11);
                reportLoginResult(11, needReLoginRet, null,
                        System.currentTimeMillis(), true);
            }
        }

        return result;
    }

    /**
     * Handles the reply to the auth request sent by loginAsync. It maps the SDK error code to a
     * login flag (0 stays ok, -2 gives 2002, -4 gives 2003, -5 gives 2001, any other gives 2004),
     * stores the result as pendingLoginRet for launchLoginAsync, and sets fromWxCallback. The
     * returned WakeupRet always has ret 0 and flag 103002, whatever errCode is, so the outcome
     * travels only in the pending record.
     */
    private WakeupRet handleLoginIntent(int errCode, String reason, Bundle bundle) {
        Logger.d("YSDK_USER_WX", "handleLoginIntent errCode: " + errCode);

        fromWxCallback = true;

        // Null extras become empty strings, so the later isEmpty checks in launchLoginAsync decide
        // by content.
        String openId = bundle.getString("wx_openId");
        String code = bundle.getString("wx_code");

        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.platform = ePlatform.WX.val();
        wakeupRet.open_id = (openId == null ? "" : openId);
        wakeupRet.flag = 103002;

        WxUserLoginRet userLoginRet = new WxUserLoginRet();
        userLoginRet.open_id = (openId == null ? "" : openId);
        userLoginRet.wxCode = (code == null ? "" : code);

        switch (errCode) {
            case 0:
                userLoginRet.ret = 0;
                userLoginRet.flag = 0;
                userLoginRet.msg = "wc code:" + code;
                break;
            case -2:
                userLoginRet.ret = 1;
                userLoginRet.flag = 2002;
                userLoginRet.msg = "user cancle this login:" + ";errCode: " + errCode + ";errMsg: " + reason;
                break;
            case -4:
                userLoginRet.ret = 1;
                userLoginRet.flag = 2003;
                userLoginRet.msg = "user deny this login:" + ";errCode: " + errCode + ";errMsg: " + reason;
                break;
            case -5:
                userLoginRet.ret = 1;
                userLoginRet.flag = 2001;
                userLoginRet.msg = "login api unsupport:" + ";errCode: " + errCode + ";errMsg: " + reason;
                break;
            default:
                userLoginRet.ret = 1;
                userLoginRet.flag = 2004;
                userLoginRet.msg = "login failed:" + ";errCode: " + errCode + ";errMsg: " + reason;
                break;
        }

        pendingLoginRet = userLoginRet;

        return wakeupRet;
    }

    /**
     * Adds the outcome code under "ticket" and sends the "YSDK_User_UserInfo_WX" event.
     * handleRelationResult passes 0 for a fresh profile, 1 for a cache hit, 2 for a cache miss and
     * 4 for other failures. A null params map is replaced, so callers may pass null.
     */
    private void reportUserInfo(int reportType, int flag, String msg, String openId, Map reportParams, long startTime) {
        if (null == reportParams) {
            reportParams = new HashMap();
        }

        reportParams.put("ticket", reportType + "");

        StatReporter.reportEvent("YSDK_User_UserInfo_WX", flag, msg, ePlatform.WX.val(), openId, reportParams,
                startTime, true);
    }

    /**
     * Throttled to one request per 60 seconds using lastRefreshTime in epoch seconds. With a
     * refresh sent at t = 5,000, a call at 5,040 sees 40 < 60 and returns without reporting or
     * notifying, while one at 5,060 goes through. The refresh reuses the verify request with the
     * record's current tokens, and LoginTokenCallback handles the reply under the given login
     * type.
     */
    private void refreshWXToken(int loginType, WxUserLoginRet loginRet) {
        Logger.d("YSDK_USER_WX", "refreshWXToken");

        long time = System.currentTimeMillis() / 1000;
        long waitTimes = time - lastRefreshTime;
        long ONE_MINUTE = 60L;

        if (waitTimes < ONE_MINUTE) {
            Logger.d("YSDK_USER_WX", "a refreshWXToken send less than one minute, this one is abandoned");
            return;
        }

        // The time is stored before sending, so a request that later fails still blocks further
        // refreshes for a minute.
        lastRefreshTime = System.currentTimeMillis() / 1000;

        LoginRequest request = new LoginRequest();
        request.startTime = System.currentTimeMillis();
        request.loginType = loginType;
        request.loginRet = loginRet;

        LoginTokenCallback callback = new LoginTokenCallback(request);
        WxVerifyLoginRequest verifyRequest = new WxVerifyLoginRequest(request.loginType, loginRet.open_id,
                loginRet.accessToken, loginRet.refreshToken,
                loginRet.getRegChannel(), 0, callback);

        RequestManager.getInstance().send(verifyRequest);
    }

    /*
     * 通知游戏关系链状态
     */
    private void notifyGameRelation(UserRelationRet relationRet) {
        // A null result is replaced by a failure with flag -1, so a set listener always receives
        // an object.
        if (null == relationRet) {
            relationRet = new UserRelationRet();
            relationRet.ret = 1;
            relationRet.flag = -1;
            relationRet.msg = "notify game relation ret is null";
        }
        Logger.d("YSDK_USER_WX", "notifyGameRelation:" + relationRet.toString());

        if (userListener != null) {
            userListener.OnRelationNotify(relationRet);
            Logger.d("YSDK_USER_WX", "mWXUserListener.OnRelationNotify");
        } else {
            Logger.w("YSDK_USER_WX", "mWXUserListener not set");
        }
    }

    /**
     * Turns a profile reply into a UserRelationRet with info_type 1. On an error with one of the
     * four listed codes it falls back to the PersonInfo cached for the open id; other errors, and
     * a success without userInfo (flag 3201), fail. The result goes to the query's own listener
     * when it has one, else to userListener.
     */
    private void handleRelationResult(WxUserInfoResponse response, RelationQuery query) {
        // 通知平台关系链接口获取结果
        Logger.d("YSDK_USER_WX", response.toString());

        UserRelationRet relationRet = new UserRelationRet();
        relationRet.info_type = 1;
        relationRet.platform = ePlatform.WX.val();

        int reportType;
        if (response.ret != 0) {
            if (100000 == response.errorCode || 100101 == response.errorCode || 100102 == response.errorCode
                    || -65 == response.errorCode) {
                PersonInfo personInfo = WxUserTableModel.queryPersonInfo(query.openId);

                // A cached entry counts only when its openId is non-empty; a hit reports ticket 1
                // with ret 0, and a miss reports ticket 2 with flag 100105.
                if (null != personInfo && !StringUtils.isEmpty(personInfo.openId)) {
                    relationRet.ret = 0;
                    relationRet.flag = 0;
                    relationRet.msg = "wx query user info succ from local cache!";
                    relationRet.persons.add(personInfo);
                    reportType = 1;

                    reportUserInfo(reportType, relationRet.flag, relationRet.msg, query.openId, null,
                            System.currentTimeMillis());
                } else {
                    relationRet.ret = 1;
                    relationRet.flag = 100105;
                    relationRet.msg = "wx query user info from local cache failed!" + response.toString();
                    reportType = 2;

                    reportUserInfo(reportType, relationRet.flag, relationRet.msg, query.openId, null,
                            System.currentTimeMillis());
                }
            } else {
                relationRet.ret = 1;
                relationRet.flag = 100105;
                relationRet.msg = response.toString();
                reportType = 4;

                reportUserInfo(reportType, relationRet.flag, relationRet.msg, query.openId, null,
                        System.currentTimeMillis());
            }
        } else {
            QQUserInfo userInfo = response.userInfo;
            if (null != userInfo) {
                relationRet.ret = 0;
                relationRet.flag = 0;
                relationRet.msg = "wx query user info succ!";
                relationRet.persons.add(userInfo);

                reportType = 0;
                reportUserInfo(reportType, relationRet.flag, relationRet.msg, query.openId, null,
                        System.currentTimeMillis());
            } else {
                relationRet.ret = 1;
                relationRet.flag = 3201;
                relationRet.msg = response.toString();
                reportType = 4;

                reportUserInfo(reportType, relationRet.flag, relationRet.msg, query.openId, null,
                        System.currentTimeMillis());
            }
        }

        // 通知游戏查询结果
        if (null != query.listener) {
            Logger.d("notify relation to :" + query.listener.toString());
            query.listener.OnRelationNotify(relationRet);
        } else {
            notifyGameRelation(relationRet);
        }
    }

    /**
     * False for the timer types 9, 10 and 11, the same set isAutoLoginType matches;
     * LoginTokenCallback uses it to decide when to save and report.
     */
    private boolean isNormalLogin(LoginRequest request) {
        return !(9 == request.loginType
                || 10 == request.loginType
                || 11 == request.loginType);
    }

    /**
     * Builds a WakeupRet from a request-type callback and stores a pending record for
     * launchLoginAsync. Code 0 gives a ret 0 record, and any other code gives ret 1 with flag
     * 2004. Media tag, message ext, country and lang are copied only when non-empty. Unlike
     * handleLoginIntent it sets no wxCode, so the launch can only use tokens copied from the
     * stored record.
     */
    private WakeupRet handleOnReqIntent(int code, String reason, Bundle bundle) {
        Logger.d("YSDK_USER_WX", "handleOnReqIntent errCode: " + code);

        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.platform = ePlatform.WX.val();
        // The WakeupRet flag is the raw callback code, not a mapped login flag.
        wakeupRet.flag = code;

        String openId = bundle.getString("wx_openId");
        wakeupRet.open_id = (openId == null ? "" : openId);

        WxUserLoginRet userLoginRet = new WxUserLoginRet();
        userLoginRet.open_id = (openId == null ? "" : openId);
        // A wake-up for the player of the stored record logs in with its tokens (launch type 7).
        WxUserLoginRet stored = getWXUserLoginRet();
        // getWXUserLoginRet always returns an object, and this call also updates the cached
        // record's ret and flag. The local open_id is never null, so equals is safe to call on it
        // and just yields false for a different or unset stored id.
        if (userLoginRet.open_id.equals(stored.open_id)) {
            userLoginRet.accessToken = stored.accessToken;
            userLoginRet.refreshToken = stored.refreshToken;
            userLoginRet.setRegChannel(stored.getRegChannel());
        }

        switch (code) {
            case 0:
                Logger.d("YSDK_USER_WX", "wc onQrcode,code:" + code);
                userLoginRet.ret = 0;
                userLoginRet.flag = 0;
                userLoginRet.msg = "wc onQrcode,code:" + reason;
                break;
            default:
                userLoginRet.ret = 1;
                userLoginRet.flag = 2004;
                userLoginRet.msg = "wc onQrcode error, errCode: " + code + ";errMsg: " + reason;

                Logger.d("YSDK_USER_WX", userLoginRet.msg);
                break;
        }

        String mediaTagName = bundle.getString("wx_mediaTagName");
        if (!StringUtils.isEmpty(mediaTagName)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback mediaTagName : " + mediaTagName);
            wakeupRet.media_tag_name = mediaTagName;
        } else {
            Logger.d("YSDK_USER_WX", "handleWXCallback mediaTagName null or empty");
        }

        String messageExt = bundle.getString("messageExt");
        if (!StringUtils.isEmpty(messageExt)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback messageExt : " + messageExt);
            wakeupRet.message_ext = messageExt;
        }

        String country = bundle.getString("country");
        if (!StringUtils.isEmpty(country)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback country : " + country);
            wakeupRet.country = country;
        }

        String lang = bundle.getString("lang");
        if (!StringUtils.isEmpty(lang)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback lang : " + lang);
            wakeupRet.lang = lang;
        }

        wakeupRet.ext_info = ErrorMessages.getExtInfo(bundle);

        pendingLoginRet = userLoginRet;

        return wakeupRet;
    }

    /**
     * Chooses by wxCode. An empty code sends the record through tryLocalAutoLogin, where its own
     * ret and flag pick a type 9 verify, a refresh or a failure; a code is exchanged for tokens as
     * type 1 or 6.
     */
    private void checkToken(WxUserLoginRet ret) {
        // 判断当前token是否已经加载了微信信息，当wxcode为空时，代表已经加载微信信息，已经具备用token登录的条件
        if (TextUtils.isEmpty(ret.wxCode)) {
            tryLocalAutoLogin(ret);
        } else {
            // 具备微信里面请求wx用户信息的条件，登录成功之后保存到userLoginRet中。
            LoginRequest request = new LoginRequest();
            request.startTime = System.currentTimeMillis();
            request.loginType = fromWxCallback ? 1 : 6;
            request.loginRet = ret;

            LoginTokenCallback callback = new LoginTokenCallback(request);
            WxVerifyCodeRequest wxCodeRequest = new WxVerifyCodeRequest("", ret.wxCode, request.loginType, callback);
            RequestManager.getInstance().send(wxCodeRequest);
        }
    }

    /**
     * Runs when VisitorLoginCallback.onError posts message 5. It verifies the same tokens again as
     * type 2 with isVisitor set and the given visitorSwitch, so a token error on this attempt also
     * calls ZenvaRioTimer.onLoginFailed. A null record is ignored.
     */
    private void guestLogin(WxUserLoginRet loginRet, int visitorSwitch) {
        if (null != loginRet) {
            Logger.d("YSDK_LOGIN_GUEST", "wx guest login visitorSwitch " + visitorSwitch
                    + " , qId " + (TextUtils.isEmpty(DeviceInfo2.getQqId())));

            LoginRequest request = new LoginRequest();
            request.startTime = System.currentTimeMillis();
            request.loginType = 2;
            request.loginRet = loginRet;
            request.isVisitor = true;

            LoginTokenCallback callback = new LoginTokenCallback(request);
            WxVerifyLoginRequest verifyRequest = new WxVerifyLoginRequest(request.loginType, loginRet.open_id,
                    loginRet.accessToken, loginRet.refreshToken,
                    loginRet.getRegChannel(), 1, callback);
            verifyRequest.setVisitorSwitch(visitorSwitch);
            RequestManager.getInstance().send(verifyRequest);
        }
    }

    /*
     * 查询用户信息并通知游戏
     */
    private void queryUserInfoAsync(UserRelationListener userRelationListener) {
        // Sends a profile request only when the stored record has ret 0, that is, the access token
        // has more than 30 minutes and the refresh token more than a day left. Otherwise it
        // answers at once with flag 3100 and reports ticket 4. A null listener routes the answer
        // to userListener.
        Logger.d("YSDK_USER_WX", "queryUserInfoAsync");

        RelationQuery query = new RelationQuery();
        query.listener = userRelationListener;

        WxUserLoginRet userLoginRet = getWXUserLoginRet();
        if (userLoginRet.ret == 0) {
            query.openId = userLoginRet.open_id;

            RelationQueryCallback callback = new RelationQueryCallback(query);
            WxUserInfoRequest request = new WxUserInfoRequest(userLoginRet.open_id,
                    userLoginRet.accessToken, callback);
            RequestManager.getInstance().send(request);
        } else {
            Logger.d("YSDK_USER_WX", "get local wechat record failed");

            UserRelationRet relationRet = new UserRelationRet();
            relationRet.ret = 1;
            relationRet.flag = 3100;
            relationRet.msg = "get local wechat record failed";
            relationRet.info_type = 1;
            relationRet.platform = ePlatform.WX.val();

            if (null != userRelationListener) {
                Logger.d("notify relation to :" + userRelationListener.toString());
                userRelationListener.OnRelationNotify(relationRet);
            } else {
                notifyGameRelation(relationRet);
            }
            reportUserInfo(4, relationRet.flag, relationRet.msg, userLoginRet.open_id, null,
                    System.currentTimeMillis());
        }
    }

    /**
     * Updates the memory cache and the DB together; the cache keeps this very object, so later
     * edits to it, as in onAntiAddictLimit, show in lastLoginRet.
     */
    private void saveLoginRet(WxUserLoginRet loginRet) {
        Logger.d("YSDK_USER_WX", "save WXUserLoginRet To DB");
        lastLoginRet = loginRet;
        WxUserTableModel.saveLoginInfo(loginRet);
    }

    /**
     * Wraps a record for the game and appends two UserTokens, type 3 with the access token and
     * type 4 with the refresh token, each with its expiry. A record flagged 102002 comes back as
     * flag 3102 and also starts a type 3 refresh of lastLoginRet, the cached record rather than
     * the argument, so even getLoginRecord can start a network request, subject to the one-minute
     * throttle.
     */
    private UserLoginRet toUserLoginRet(WxUserLoginRet loginRet) {
        Logger.d("YSDK_USER_WX", "WXUserLoginRet2UserLoginRet");
        UserLoginRet retValue = new UserLoginRet(loginRet);
        retValue.platform = ePlatform.WX.val();

        // 附加微信 access token 与 refresh token
        if (null != loginRet) {
            UserToken token = new UserToken();
            token.type = 3;
            token.value = loginRet.accessToken;
            token.expiration = loginRet.accessTokenExpire;
            retValue.token.add(token);

            token = new UserToken();
            token.type = 4;
            token.value = loginRet.refreshToken;
            token.expiration = loginRet.refreshTokenExpire;
            retValue.token.add(token);

            if (102002 == loginRet.flag) {
                Logger.d("YSDK_USER_WX", "getWXUserLoginRet, access token expired, ysdk auto refresh");
                retValue.flag = 3102;
                retValue.msg = loginRet.msg + "ysdk Login_CheckingToken now";

                refreshWXToken(3, this.lastLoginRet);
            }
        }

        return retValue;
    }

    @Override
    public void loginWithCloudRecord(UserLoginRet cloudRecord) {
        if (cloudRecord instanceof WxUserLoginRet) {
            checkToken((WxUserLoginRet) cloudRecord);
        } else {
            Logger.e("YSDK_CG_LOGIN", "userLoginRet type error");

            WxUserLoginRet loginRet = new WxUserLoginRet();
            loginRet.ret = -1;
            loginRet.flag = 8002;
            userListener.OnLoginNotify(loginRet);
        }
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        return pendingLoginRet;
    }

    @Override
    public void init() {
        Logger.d("YSDK_USER_WX", "WXUserModule init start");
        String appId = YsdkCore.getInstance().getWxAppId();
        if (!StringUtils.isEmpty(appId)) {
            wxApi = WXAPIFactory.createWXAPI(YsdkCore.getInstance().getContext(), appId);
            wxApi.registerApp(appId);
        } else {
            Logger.e("appid may be null");
        }
        Logger.d("YSDK_USER_WX", "WeixinSDKVersionName: android 5.1.6");
        Logger.d("YSDK_USER_WX", "WeixinSDKVersionCode: 620824064");
        Logger.d("YSDK_USER_WX", "WeixinClient: " + YsdkCore.getInstance().getPlatformAppVersion(ePlatform.WX));

        Looper loginLooper = YsdkCore.getInstance().getLooper(0);
        loginHandler = new LoginHandler(loginLooper);

        Looper callbackLooper = YsdkCore.getInstance().getLooper(1);
        callbackHandler = new CallbackHandler(callbackLooper);

        lastLoginRet = getWXUserLoginRet();

        Logger.d("YSDK_USER_WX", "WXUserModule init start");
    }

    @Override
    protected void onDestroy() {
        WxConfigChecker.checkWxConfig();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Runs on the callback looper for message 2 with arg1 > 0. It reports 0 when a timer verify
     * request went out and -1 when it refreshed or failed, under category "3".
     */
    public void autoLoginAsync() {
        Logger.d("YSDK_USER_WX", "autoLoginAsync");
        int code = tryLocalAutoLogin(getWXUserLoginRet());
        LoginReporter.report(code, "3", ePlatform.WX);
    }

    /**
     * Same decision as tryLocalAutoLogin but with the local types. A usable record is verified as
     * type 2, a 102002 record is refreshed as type 3, and other failures are notified as type 5
     * with flag 3100. The LoginReporter category is "7" or "8" by isInitOnCreate, the same
     * category reportLoginResult gives types 2, 3 and 5.
     */
    public void localLoginAsync() {
        Logger.d("YSDK_USER_WX", "localLoginAsync");

        WxUserLoginRet ret = getWXUserLoginRet();
        int result = -1;

        if (null != ret && ret.ret == 0) {
            Logger.d("YSDK_LOGIN_WX", "wx local login async");
            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_CHECK_TOKEN");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.startTime = System.currentTimeMillis();
            loginRequest.loginType = 2;
            loginRequest.loginRet = ret;

            LoginTokenCallback callback = new LoginTokenCallback(loginRequest);
            WxVerifyLoginRequest request = new WxVerifyLoginRequest(loginRequest.loginType, ret.open_id,
                    ret.accessToken, ret.refreshToken, ret.getRegChannel(), 1,
                    callback);
            RequestManager.getInstance().send(request);

            result = 0;
        } else {
            if (null != ret && 102002 == ret.flag) {
                refreshWXToken(3, ret);
            } else {
                Logger.d("YSDK_LOGIN_WX", "wx local login async fail");
                WxUserLoginRet userLoginRet = new WxUserLoginRet();
                userLoginRet.platform = ePlatform.WX.val();
                userLoginRet.ret = 1;
                userLoginRet.flag = 3100;
                userLoginRet.msg = "wx local token invalid";
                notifyGameLogin(userLoginRet, 5);
                reportLoginResult(5, userLoginRet, null,
                        System.currentTimeMillis(), true);
            }
        }

        String loginType = YsdkCore.getInstance().isInitOnCreate() ? "7" : "8";
        LoginReporter.report(result, loginType, ePlatform.WX);
    }

    /**
     * Fills the login report map: "ticket" is the numeric login type and "loginType" the category
     * string. Any exception is logged and swallowed, so a failing put leaves the map with only the
     * keys added before it.
     */
    void fillReportParams(int reportType, WxUserLoginRet loginRet, String loginType, Map customParams) {
        try {
            customParams.put("ticket", reportType + "");
            customParams.put("isFirst", String.valueOf(loginRet.getUserType()));
            customParams.put("channel", YsdkCore.getInstance().getChannelId());
            customParams.put("regChannel", loginRet.getRegChannel());
            customParams.put("offerid", YsdkCore.getInstance().getOfferId());
            customParams.put("loginPlatform", "wx");
            customParams.put("loginType", loginType);
            customParams.put("loginErrorCode", String.valueOf(loginRet.flag));
            customParams.put("loginResponseErrorCode", String.valueOf(loginRet.errorCode));
            customParams.put("loginIsVisitor", (ZenvaRioTimer.getInstance().isVisitor() ? "1" : "0"));
            Logger.d("loginIsVisitor" + (ZenvaRioTimer.getInstance().isVisitor() ? "1" : "0"));
        } catch (Exception e) {
            Logger.e("YSDK_USER_WX", e);
        }
    }

    /**
     * Looks up the ticket type's category and EventType, fills the params and sends success or
     * failure. Example: type 5 with isInitOnCreate true reports loginType "7" with
     * EventType.Default; type 1 reports "1" with EventType.Click; type 4 has no entry and reports
     * "0". A caller's own params map is filled in place.
     */
    protected void reportLoginResult(int loginType, WxUserLoginRet loginRet, Map customParams, long startTime,
                                     boolean needReportRealTime) {
        LoginTypeInfo loginTypeInfo = (loginTypeMap.containsKey(loginType)) ? (LoginTypeInfo) loginTypeMap
                .get(loginType) : null;

        if (null == loginTypeInfo) {
            loginTypeInfo = new LoginTypeInfo("YSDK_User_Login_FirstLogin_WX", "0",
                    EventType.Default);
        }

        // The local category "2" is reported as "7" or "8", depending on YsdkCore.getInstance().isInitOnCreate().
        // localLoginAsync uses the same choice.
        // The shared map entry keeps its "2".
        String category = loginTypeInfo.loginType;
        if ("2".equals(category)) {
            Logger.d("YSDK_USER_WX", "auto login");

            category = YsdkCore.getInstance().isInitOnCreate() ? "7" : "8";
        }

        Map params = (null == customParams) ? new HashMap() : customParams;
        fillReportParams(loginType, loginRet, category, params);
        reportLogin(loginRet, startTime, needReportRealTime, loginTypeInfo.reportType, params);
    }

    /**
     * Per-attempt state shared by one request's callbacks: the record to fill, the login type that
     * drives reporting and notification, the start time passed to every report, and whether this
     * is a visitor attempt.
     */
    protected class LoginRequest {
        public WxUserLoginRet loginRet = new WxUserLoginRet();
        public int loginType = 0;
        public long startTime;
        public boolean isVisitor = false;
    }

    /**
     * Handles every verify and code-exchange reply: it reports the raw response, then goes to
     * handleTokenError or handleTokenSuccess. It changes request.loginRet in place, and that
     * object may be the cached lastLoginRet or the pending wake-up record.
     */
    protected class LoginTokenCallback implements ResponseCallback {
        private LoginRequest request;

        public LoginTokenCallback(LoginRequest request) {
            this.request = request;
        }

        /**
         * Returns true only for timer types 9 and 10 with one of the four listed error codes; then
         * it asks the "YSDKAutoLogin" task to retry and tells the game nothing. Every other error
         * becomes a fresh failure record with flag 100105 carrying the server's errorCode, msg and
         * openId, which is reported and sent to the game; the request's own record is left
         * untouched.
         */
        private boolean handleTokenError(WxFirstLoginResponse response) {
            if (9 == request.loginType
                    || 10 == request.loginType) {
                if (100000 == response.errorCode || 100101 == response.errorCode || 100102 == response.errorCode
                        || -65 == response.errorCode) {
                    com.tencent.ysdk.shell.framework.m.Task taskHandle = com.tencent.ysdk.shell.framework.task.TaskManager.getInstance()
                            .getTask("YSDKAutoLogin");
                    if (null != taskHandle) {
                        taskHandle.retry();
                    }
                    return true;
                }
            }

            WxUserLoginRet wxUserLoginRet = new WxUserLoginRet();
            wxUserLoginRet.ret = 1;
            wxUserLoginRet.flag = 100105;
            wxUserLoginRet.errorCode = response.errorCode;
            wxUserLoginRet.msg = response.msg;
            wxUserLoginRet.open_id = response.openId;

            reportLoginResult(request.loginType, wxUserLoginRet, null, request.startTime, true);
            notifyGameLogin(wxUserLoginRet, request.loginType);
            return false;
        }

        private void handleTokenSuccess(WxFirstLoginResponse response) {
            request.loginRet.applyWxLoginInfo(response);

            // Timer logins (9, 10, 11) are saved and reported once, before the anti-addiction check.
            // Their record is stored even when the check defers the result.
            if (!isNormalLogin(request)) {
                WxUserModule.this.saveLoginRet(request.loginRet);
                reportLoginResult(request.loginType, request.loginRet, null, request.startTime, true);
            }

            // 防沉迷验证
            if (ZenvaRioTimer.getInstance().checkZenvaRio(response.judgeLoginData,
                    response.visitorLoginData, new VisitorLoginCallback(request), request.isVisitor)) {
                // 已进行防沉迷验证，等待验证结果
                return;
            }

            // Normal logins are saved and reported only when the anti-addiction check did not take
            // over; a deferred one is finished by VisitorLoginCallback instead.
            if (isNormalLogin(request)) {
                saveLoginRet(request.loginRet);
                reportLoginResult(request.loginType, request.loginRet, null, request.startTime, true);
            }
            // Every success that was not deferred notifies the game, timer logins included.
            notifyGameLogin(request.loginRet, request.loginType);
        }

        /**
         * Sends a "YSDK_Wx_Login_Response" event for every reply before it is judged. The expiry
         * extras are seconds left, taken from the record before applyWxLoginInfo runs:
         * accessTokenExpire 1,007,200 at now 1,000,000 s gives "7200", and an expired token gives
         * a negative count. Exceptions are logged, so reporting cannot stop the login.
         */
        private void reportResponse(WxFirstLoginResponse response) {
            try {
                HashMap customKeys = new HashMap();
                customKeys.put("wx_login_request", request.loginRet.toString());
                customKeys.put("wx_login_response_errcode", String.valueOf(response.errorCode));
                customKeys.put("loginType", String.valueOf(request.loginRet.getLoginType()));
                long nowTs = System.currentTimeMillis();
                // token 过期时间以秒为单位
                customKeys.put("wx_login_atk_expire_second", String.valueOf(request.loginRet.accessTokenExpire - nowTs / 1000));
                customKeys.put("wx_login_rtk_expire_second", String.valueOf(request.loginRet.refreshTokenExpire - nowTs / 1000));

                LoginTypeInfo loginTypeInfo = (loginTypeMap.containsKey(request.loginType)) ? (LoginTypeInfo) loginTypeMap
                        .get(request.loginType) : null;

                if (null == loginTypeInfo) {
                    loginTypeInfo = new LoginTypeInfo("YSDK_User_Login_FirstLogin_WX", "0",
                            EventType.Default);
                }

                StatReporter.reportWithType("YSDK_Wx_Login_Response", response.errorCode, response.msg, ePlatform.WX.val(),
                        response.openId, customKeys, request.startTime, true, loginTypeInfo.reportType,
                        "");
            } catch (Exception e) {
                Logger.e("YSDK_USER_WX", e);
            }
        }

        @Override
        public void onResponse(Object rsp) {
            // The cast is unchecked; the requests built in this class pass this callback, so their
            // replies must be WxFirstLoginResponse objects.
            onTokenCheck((WxFirstLoginResponse) rsp);
        }

        /**
         * A nonzero ret goes to handleTokenError; for a visitor attempt that was not handed to the
         * retry task, ZenvaRioTimer.onLoginFailed is called as well.
         */
        public void onTokenCheck(WxFirstLoginResponse response) {
            Logger.d("YSDK_USER_WX", "loginType:" + request.loginType);
            Logger.d("YSDK_USER_WX", response.toString());

            reportResponse(response);

            Logger.d("YSDK_LOGIN_WX",
                    "wx check token " + response.ret + " , flag " + response.errorCode);

            if (response.ret != 0) {
                boolean isSkipCallback = handleTokenError(response);
                if (!isSkipCallback && request.isVisitor) {
                    ZenvaRioTimer.getInstance().onLoginFailed();
                }
                return;
            }

            handleTokenSuccess(response);
        }

    }

    /**
     * Completes a login the anti-addiction check deferred, writing the outcome into the shared
     * request record. Only onVisitorLogin and onAntiAddictLimit save the record; the two real-name
     * outcomes report failure with 3101 or 3103 without saving, and onError retries on the
     * callback looper as a guest login.
     */
    protected class VisitorLoginCallback implements AntiAddictionCallback {
        private LoginRequest request;

        public VisitorLoginCallback(LoginRequest request) {
            this.request = request;
        }

        @Override
        public void onVisitorLogin() {
            WxUserLoginRet loginRet = request.loginRet;
            // ret and flag are forced to 0 before saving, so reportLogin counts this attempt as a
            // success whatever they held before.
            loginRet.ret = 0;
            loginRet.flag = 0;
            loginRet.msg = "visitor login";

            saveLoginRet(loginRet);
            notifyGameLogin(request.loginRet, request.loginType);
            reportLoginResult(request.loginType, request.loginRet, null, request.startTime, true);
        }

        @Override
        public void onNotRealNameRegistered() {
            WxUserLoginRet loginRet = request.loginRet;
            // Nothing is saved here, so the stored record from an earlier login stays as it was.
            loginRet.ret = 1;
            loginRet.flag = 3101;
            loginRet.msg = "user not register realname";

            notifyGameLogin(loginRet, request.loginType);
            reportLoginResult(request.loginType, loginRet, null, request.startTime, true);
        }

        @Override
        public void onNeedRealName() {
            WxUserLoginRet loginRet = request.loginRet;
            loginRet.ret = 1;
            loginRet.flag = 3103;
            loginRet.msg = "user need register realname";

            notifyGameLogin(loginRet, request.loginType);
            reportLoginResult(request.loginType, loginRet, null, request.startTime, true);
        }

        @Override
        public void onAntiAddictLimit(AntiAddictRet ret) {
            // The record is saved before hasAddictInstructions is set; lastLoginRet is the same
            // object, so the cached copy carries the mark too, and the game is notified with the
            // record's existing ret and flag.
            saveLoginRet(request.loginRet);

            WxUserLoginRet loginRet = request.loginRet;
            loginRet.hasAddictInstructions = true;

            notifyGameLogin(loginRet, request.loginType);
            reportLoginResult(request.loginType, request.loginRet, null, request.startTime, true);
        }

        @Override
        public void onError(int visitorSwitch) {
            // arg1 carries visitorSwitch into guestLogin and obj the record to verify again;
            // posting runs the retry on the callback looper.
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = visitorSwitch;
            msg.obj = request.loginRet;
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * openId identifies the player for reports and the cache lookup; a null listener means the
     * answer goes to userListener.
     */
    static class RelationQuery {
        public String openId = "";
        public UserRelationListener listener = null;
    }

    /**
     * Ties one profile request to its query and hands the cast reply to handleRelationResult.
     */
    private class RelationQueryCallback implements ResponseCallback {
        private RelationQuery query;

        public RelationQueryCallback(RelationQuery query) {
            this.query = query;
        }

        public void onRelationResult(WxUserInfoResponse response) {
            handleRelationResult(response, query);
        }

        @Override
        public void onResponse(Object obj) {
            onRelationResult((WxUserInfoResponse) obj);
        }
    }

    /**
     * Runs on the callback looper. Code 2 picks auto or local login by arg1 > 0, 3 consumes the
     * launch record, 4 queries the profile with obj as listener when it is a UserRelationListener,
     * and 5 retries as guest. Other codes, including 1, do nothing here; 1 goes to LoginHandler.
     */
    void dispatchMessage(Message curMsg) {
        switch (curMsg.what) {
            case 2:
                if (curMsg.arg1 > 0) {
                    Logger.w("YSDK_USER_WX", "localLoginAsync is auto!!!");
                    autoLoginAsync();
                } else {
                    Logger.w("YSDK_USER_WX", "localLoginAsync is not auto!!!");
                    localLoginAsync();
                }
                break;
            case 3:
                launchLoginAsync();
                break;
            case 4:
                UserRelationListener listener = null;
                if (curMsg.obj != null && curMsg.obj instanceof UserRelationListener) {
                    listener = (UserRelationListener) curMsg.obj;
                } else {
                    Logger.w("YSDK_USER_WX", "queryUserInfoAsync listener is null");
                }
                queryUserInfoAsync(listener);
                break;
            case 5:
                Logger.d("YSDK_LOGIN_GUEST", "wx guest login");
                if (curMsg.obj instanceof WxUserLoginRet) {
                    guestLogin((WxUserLoginRet) curMsg.obj, curMsg.arg1);
                }
                break;
        }
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLaunchRecord");

        Message wxMsg = new Message();
        wxMsg.what = 3;
        callbackHandler.sendMessage(wxMsg);
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.d("YSDK_USER_WX", "WX OK-queryUserInfo");

        Message wxMsg = callbackHandler.obtainMessage(4);
        wxMsg.obj = listener;
        callbackHandler.sendMessage(wxMsg);
    }

    @Override
    public void loginNotSupported() {
        Logger.d("YSDK_DOCTOR", "WX not support this kind of login");
    }

    @Override
    public void loginWithLocalRecord(boolean isAuto) {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLocalRecord");

        Message wxMsg = new Message();
        wxMsg.what = 2;
        wxMsg.arg1 = (isAuto) ? 1 : 0;
        callbackHandler.sendMessage(wxMsg);
    }

    /**
     * Tags the record with the game-facing login type: 0 for first-login types 1, 6, 7 and 8, 1
     * for local types 2, 3 and 5, and 2 for timer types 9, 10 and 11; other types keep their tag.
     * It then converts the record with toUserLoginRet and calls OnLoginNotify, and without a
     * listener it only logs. The conversion can start a token refresh when the record is flagged
     * 102002.
     */
    public void notifyGameLogin(WxUserLoginRet loginRet, int loginType) {
        if (null == loginRet) {
            loginRet = new WxUserLoginRet();
            loginRet.ret = 1;
            loginRet.flag = 2004;
            loginRet.msg = "notify game login ret is null";
        }

        if (isFirstLoginType(loginType)) {
            loginRet.setLoginType(0);
        } else if (isLocalLoginType(loginType)) {
            loginRet.setLoginType(1);
        } else if (isAutoLoginType(loginType)) {
            loginRet.setLoginType(2);
        }

        Logger.d("YSDK_USER_WX", "notifyGameLogin:" + loginRet.toString());

        if
        (null != userListener) {
            Logger.d("YSDK_LOGIN_WX", "notify login ret " + loginRet.ret + " , flag " + loginRet.flag);
            UserLoginRet retValue = toUserLoginRet(loginRet);
            userListener.OnLoginNotify(retValue);

            Logger.d("YSDK_USER_WX", "mWXUserListener.OnLoginNotify");
        } else {
            Logger.w("YSDK_USER_WX", "mWXUserListener not set");
        }
    }

    /**
     * The three type groups do not overlap, so the if-chain in notifyGameLogin matches at most one
     * of them.
     */
    boolean isFirstLoginType(int loginType) {
        return (1 == loginType || 6 == loginType
                || 7 == loginType || 8 == loginType);
    }

    boolean isLocalLoginType(int loginType) {
        return (5 == loginType || 2 == loginType
                || 3 == loginType);
    }

    boolean isAutoLoginType(int loginType) {
        return (11 == loginType || 9 == loginType || 10 == loginType);
    }

    /**
     * Success or failure is chosen by flag alone, not ret; the visitor record from onVisitorLogin,
     * with flag 0, is reported through reportSuccess.
     */
    void reportLogin(WxUserLoginRet loginRet, long startTime, boolean needReportRealTime, EventType reportType,
                     Map customParams) {
        int flag = loginRet.flag;
        String errorMsg = loginRet.msg;
        String openId = loginRet.open_id;

        if (0 == flag) {
            StatReporter.reportSuccess(flag, errorMsg, ePlatform.WX.val(), openId, customParams, startTime,
                    needReportRealTime, reportType, "");
        } else {
            StatReporter.reportFailure(flag, errorMsg, ePlatform.WX.val(), openId, customParams, startTime,
                    needReportRealTime, reportType, "");
        }
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.d("YSDK_DOCTOR", "WX handleIntent");
        Bundle bundle = new Bundle();
        try {
            if (intent == null || intent.getExtras() == null) {
                Logger.w("YSDK_USER_WX", "WX handleIntent Bundle EMPTY");
                Logger.d("YSDK_LOGIN_WX", "wx handleIntent intent or extras null");
                return null;
            }
            // If copying the extras throws, the stack trace is printed and the empty bundle fails
            // the "wx_callback" check below, so null is returned.
            bundle.putAll(intent.getExtras());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!bundle.containsKey("wx_callback")) {
            return null;
        }

        String wxCallbackFlag = bundle.getString("wx_callback");
        String transaction = bundle.getString("wx_transaction");
        // getInt yields 0 when "wx_errCode" is absent, which handleLoginIntent treats as success.
        int errCode = bundle.getInt("wx_errCode");
        String errorStr = bundle.getString("wx_errStr");

        Logger.d("YSDK_USER_WX", "handleWXCallback flag: " + errCode);
        Logger.d("YSDK_USER_WX", "handleWXCallback wxCallbackFlag: " + wxCallbackFlag);
        Logger.d("YSDK_USER_WX", "handleWXCallback transaction: " + transaction);

        if ("onReq".equals(wxCallbackFlag)) {
            WakeupRet wakeupRet = handleOnReqIntent(errCode, errorStr, bundle);
            Logger.d("YSDK_LOGIN_WX", "wx handleIntent " + wakeupRet.ret);

            return wakeupRet;
        } else if ("YSDKAuthLogin".equals(transaction)) {
            return handleLoginIntent(errCode, errorStr, bundle);
        }

        return null;
    }

    @Override
    public void logout() {
        Logger.d("YSDK_USER_WX", "logout");
        int userNum = WxUserTableModel.clearLoginInfo();
        lastLoginRet = null;
        pendingLoginRet = null;
        Logger.d("logoutAsync userNum:" + userNum);
    }

    @Override
    public UserLoginRet getLoginRecord() {
        Logger.d("YSDK_USER_WX", "WX OK-getLoginRecord");
        return toUserLoginRet(getWXUserLoginRet());
    }

    @Override
    public void setUserListener(UserListener listener) {
        Logger.d("YSDK_DOCTOR", "WX OK-setUserListener");
        userListener = listener;
    }

    @Override
    public void login() {
        Logger.d("YSDK_DOCTOR", "WX OK-login");

        Message wxMsg = new Message();
        wxMsg.what = 1;

        loginHandler.sendMessage(wxMsg);
    }

    @Override
    public Object getPlatformObject() {
        return wxApi;
    }
}
