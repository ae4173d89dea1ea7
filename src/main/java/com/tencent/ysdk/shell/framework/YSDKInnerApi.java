/*
 * A static facade that forwards each public SDK call to the module singleton that does the work:
 * login, pay, anti-addiction, sharing, stats, device info and core lifecycle. Most user-facing
 * calls first pass their own name to UsageTips.showNotInitTips, then delegate. Calls that fetch a
 * module instance return null when that module throws, and boolean queries return false, so a
 * failing module never throws to the caller. Lifecycle and login or pay calls are not wrapped, so
 * their exceptions propagate.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.IPluginDownloadApi;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.cloud.ICloudSettingApi;
import com.tencent.ysdk.module.icon.IIconApi;
import com.tencent.ysdk.module.immersiveicon.IImmersiveIconApi;
import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.stat.IDelayReportApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.framework.plugin.PluginDownloadManager;
import com.tencent.ysdk.shell.framework.tips.UsageTips;

import java.util.HashMap;
import java.util.Map;

import zenvario.ZenvaRioTimer;
import app.pay.PayApi;
import app.icon.BubbleManager;
import app.cloud.CloudSettings;
import ysdk.bugly.BuglyApi;
import debug.DebugTool;
import app.report.DelayReportApiImpl;
import device.DeviceInfo2;
import app.pritedor.PriteDorUserManager;
import icon.IconManager;
import app.belvenix.BelveNixManager;
import torvatec.TorvaTecManager;
import log.ExternalStorageChecker;
import login.LoginManager;
import msgbox.MsgBoxProxy;
import app.pipe.EventDispatcher;
import qrlogin.WxQrPresenter;
import app.share.ShareManager;
import app.stat.EventType;
import app.stat.StatManager;
import app.stat.StatReporter;

final class YSDKInnerApi {

    @Deprecated
    public static int getLoginRecordWithAutoLogin(UserLoginRet result) {
        // LoginManager is never consulted: result always gets 7001 and a fixed message, and 7001
        // is returned.
        Logger.d("YSDK_LOGIN", "getLoginRecordWithAutoLogin");
        result.ret = 7001;
        result.msg = "此方法已废弃;云游戏的自动登录能力已经整合到YSDKApi.autoLogin()中";
        return result.ret;
    }

    public static void autoLogin() {
        // Exceptions from LoginManager.autoLogin are not caught and reach the caller.
        UsageTips.showNotInitTips("autoLogin");
        LoginManager.getInstance().autoLogin();
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        Logger.d("YSDK", "setAntiAddictLogEnable");
        try {
            // Failures are printed and dropped, so the caller gets no sign that logging was not
            // switched.
            ZenvaRioTimer.getInstance().setLogEnable(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ICloudSettingApi getCloudSettingApiInstance() {
        Logger.d("YSDK", "getCloudSettingApiInstance");
        try {
            // Any exception from the singleton becomes null, so callers must check for null before
            // use.
            return CloudSettings.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setMainActivity(String activityName) {
        Logger.d("YSDK", "setMainActivity");
        YsdkCore.getInstance().setMainActivity(activityName);
    }

    public static ILaunchGiftApi getTorvaTecApiInstance() {
        Logger.d("YSDK", "getTorvaTecApiInstance");
        try {
            return TorvaTecManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void init(Application application, LoadedPluginInfo loadedPluginInfo) {
        // This overload logs with android.util.Log instead of the SDK Logger, then hands the
        // application and plugin info to YsdkCore.
        Log.d("YSDK", "init: ");
        YsdkCore.getInstance().init(application, loadedPluginInfo);
    }

    public static void showDebugIcon(Activity act) {
        Logger.d("YSDK", "showDebugIcon");
        DebugTool.getInstance().showDebugWindow(act);
    }

    public static void reportStatError(Map mapAttachInfo, Throwable throwable) {
        try {
            // Report failures are swallowed so that error reporting cannot itself throw into the
            // caller.
            StatReporter.logError(mapAttachInfo, throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportApiEventWithDeviceInfo(String eventName, int flag, String value, Map params) {
        try {
            StatReporter.reportApiEventWithDeviceInfo(eventName, flag, value, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportGameRoleInfo(String zone,
                                          String rolename,
                                          String gamesvr,
                                          String level,
                                          long rolegender,
                                          long can,
                                          long range,
                                          HashMap extlist) {
        Logger.d("YSDK", "reportGameRoleInfo");
        UsageTips.showNotInitTips("reportGameRoleInfo");
        try {
            // All role fields are passed through unchanged, and the static LoginManager method is
            // called without getInstance.
            LoginManager.reportGameRoleInfo(zone, rolename, gamesvr, level, rolegender, can, range, extlist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean setAntiAddictGameEnd() {
        Logger.d("YSDK", "setAntiAddictGameEnd");
        UsageTips.showNotInitTips("setAntiAddictGameEnd");
        try {
            // Returns false both when ZenvaRioTimer reports false and when it throws, so callers
            // cannot tell the two apart.
            return ZenvaRioTimer.getInstance().setGameEnd();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isVisitorState() {
        Logger.d("YSDK", "isVisitorState");
        UsageTips.showNotInitTips("isVisitorState");
        try {
            // As with setAntiAddictGameEnd, false covers both "not a visitor" and a failure.
            return ZenvaRioTimer.getInstance().isVisitor();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Map pipeEventDispatchEvent(int eventType, Map params) {
        try {
            // null here means the dispatch threw; whatever dispatch itself returns is passed back
            // as is.
            return EventDispatcher.dispatch(eventType, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void onCreate(Activity activity) {
        Logger.d("YSDK", "onCreate");
        // The lifecycle forwards (onCreate, onResume, onPause, onDestroy) show no tips and catch
        // nothing.
        YsdkCore.getInstance().onCreate(activity);
    }

    public static void onResume(Activity activity) {
        Logger.d("YSDK", "onResume");
        YsdkCore.getInstance().onActivityResume(activity);
    }

    public static void login(ePlatform platform) {
        Logger.d("YSDK", "login");
        UsageTips.showNotInitTips("login");
        // A null platform throws NullPointerException at name(), after the tips call and before
        // LoginManager is reached.
        Logger.d("YSDK_LOGIN_CORE", "login " + platform.name());
        LoginManager.getInstance().login(platform);
    }

    public static UserLoginRet getLoginRecord() {
        Logger.d("YSDK", "getLoginRecord");
        UsageTips.showNotInitTips("getLoginRecord");
        return LoginManager.getInstance().getLoginRecord();
    }

    public static void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        Logger.d("YSDK", "buyGoods");
        UsageTips.showNotInitTips("buyGoods");
        // This overload takes a ready parameter object and maps to PayApi.buyGoods. The other two
        // overloads map to buyGoodsByCode and buyItem.
        PayApi.getInstance().buyGoods(para, listener);
    }

    public static void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        Logger.d("YSDK", "setRegisterWindowCloseListener");
        UsageTips.showNotInitTips("setRegisterWindowCloseListener");
        try {
            ZenvaRioTimer.getInstance().setRegisterWindowCloseListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserListener(UserListener listener) {
        Logger.d("YSDK", "setUserListener");
        LoginManager.getInstance().setUserListener(listener);
    }

    public static String getRegisterChannelId() {
        Logger.d("YSDK", "getRegisterChannelId");
        return LoginManager.getInstance().getRegisterChannelId();
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        Logger.d("YSDK", "setScreenCapturer");
        try {
            ShareManager.getInstance().setScreenCapturer(capturer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three receivers get the same codes in this order. Nothing is caught here, so an
     * exception from YsdkCore keeps LoginManager and ShareManager from seeing the result.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("YSDK", "onActivityResult");
        Logger.d(" YSDK_LOGIN_QQ", "onActivityResult , requestCode " + requestCode + " , resultCode " + resultCode + " , " + (data == null));
        YsdkCore.getInstance().onActivityResult(requestCode, resultCode, data);
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static String getPayProductId(boolean isGameCurrency, PayItem item, String zoneId, String offerId) {
        Logger.d("YSDK", "getPayProductId");
        UsageTips.showNotInitTips("getPayProductId");
        return PayApi.getInstance().getProductId(isGameCurrency, item, zoneId, offerId);
    }

    public static String getQImei() {
        Logger.d("YSDK", "getQImei");
        UsageTips.showNotInitTips("getQImei");
        try {
            // An exception yields an empty string, and nothing is printed.
            return DeviceInfo2.getQimei();
        } catch (Exception e) {
            return "";
        }
    }

    public static void buyGoods(String zoneId, String goodsId, boolean isGameCurrency, byte[] token, String channelId, PayListener listener) {
        Logger.d("YSDK", "buyGoods");
        UsageTips.showNotInitTips("buyGoods");
        // Arguments are passed in the same order to buyGoodsByCode; token and channelId go through
        // as given.
        PayApi.getInstance().buyGoodsByCode(zoneId, goodsId, isGameCurrency, token, channelId, listener);
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long checkTime) {
        Logger.d("YSDK", "reportAntiAddictExecute");
        UsageTips.showNotInitTips("reportAntiAddictExecute");
        try {
            // Failures are printed only, so the caller cannot tell whether the execution was
            // reported.
            ZenvaRioTimer.getInstance().reportAntiAddictExecute(ret, checkTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recharge(String zoneId, String offerId, boolean isGameCurrency, byte[] token, String cpInfo, PayListener listener) {
        Logger.d("YSDK", "recharge");
        UsageTips.showNotInitTips("recharge");
        // Not wrapped, so a failure in PayApi.recharge propagates to the caller.
        PayApi.getInstance().recharge(zoneId, offerId, isGameCurrency, token, cpInfo, listener);
    }

    public static void sendConfigRequest() {
        Logger.d("YSDK", "sendConfigRequest");
        // The config request is YsdkCore's cloud-settings refresh; no tips are shown.
        YsdkCore.getInstance().refreshCloudSettings();
    }

    /**
     * getPriteDorUserApiInstance returns null when its singleton fails. The resulting
     * NullPointerException is caught here and reported as false.
     */
    public static boolean isCloudEnv() {
        Logger.d("YSDK", "isCloudEnv");
        try {
            return getPriteDorUserApiInstance().isCloudEnv();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void onPause(Activity activity) {
        Logger.d("YSDK", "onPause");
        YsdkCore.getInstance().onActivityPause(activity);
    }

    public static String getChannelId() {
        Logger.d("YSDK", "getChannelId");
        // Delegates to YsdkCore rather than to ChannelManager directly, so the value depends on
        // what YsdkCore returns.
        return YsdkCore.getInstance().getChannelId();
    }

    public static IMsgBoxApi getMsgBoxApiInstance() {
        Logger.d("YSDK", "getCloudSettingApiInstance");
        try {
            // Like the other instance getters, this returns null when the proxy singleton throws.
            return MsgBoxProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean setAntiAddictGameStart() {
        Logger.d("YSDK", "setAntiAddictGameStart");
        UsageTips.showNotInitTips("setAntiAddictGameStart");
        try {
            // Mirrors setAntiAddictGameEnd: false means either a refusal or an exception.
            return ZenvaRioTimer.getInstance().setGameStart();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void buyGoods(String zoneId, PayItem item, String paychannel, byte[] token, boolean isGameCurrency, String goodsDetail, String goodsInfo, PayListener listener) {
        Logger.d("YSDK", "buyGoods");
        UsageTips.showNotInitTips("buyGoods");
        // This overload maps to PayApi.buyItem with its arguments in the same order.
        PayApi.getInstance().buyItem(zoneId, item, paychannel, token, isGameCurrency, goodsDetail, goodsInfo, listener);
    }

    public static void handleIntent(Intent intent) {
        Logger.d("YSDK", "handleIntent");
        YsdkCore.getInstance().handleIntent(intent);
    }

    public static void init(boolean autoLoginByYSDK) {
        Logger.d("YSDK", "init autoLoginByYSDK " + autoLoginByYSDK);
        // Passing false only adds an error log warning that autoLogin must then be called
        // manually; the flag itself goes to YsdkCore unchanged.
        if (!autoLoginByYSDK) {
            Logger.e("YSDK", "调用了YSDKApi.init(false)将关闭ysdk的自动登录能力，开发者需要手动调用YSDKApi.autoLogin()进行自动登录，避免因为登录态过期导致支付失败等问题");
        }
        YsdkCore.getInstance().init(autoLoginByYSDK);
    }

    public static void init() {
        Logger.d("YSDK", "init");
        // The no-argument init is the same as init(true), so auto-login stays on.
        init(true);
    }

    public static boolean switchUser(boolean istips) {
        Logger.d("YSDK", "switchUser");
        UsageTips.showNotInitTips("switchUser");
        // istips is passed through, and LoginManager's boolean result is returned without change.
        return LoginManager.getInstance().switchUser(istips);
    }

    public static void reportEvent(String ysdkPoint, HashMap paramMap, boolean punch) {
        Logger.d("YSDK", "reportEvent");
        // Neither the tips check nor any exception handling is applied to event reports.
        StatManager.getInstance().reportEvent(ysdkPoint, paramMap, punch);
    }

    public static void onDestroy(Activity activity) {
        Logger.d("YSDK", "onDestroy");
        YsdkCore.getInstance().onActivityDestroy(activity);
    }

    public static void setSensitivePermissionSwitchStatus(boolean isOpen) {
        Logger.d("YSDK", "setSensitivePermissionSwitchStatus " + isOpen);
        // The sensitive-permission switch drives YsdkCore.setCloudEnabled directly.
        YsdkCore.getInstance().setCloudEnabled(isOpen);
    }

    public static IImmersiveIconApi getBelveNixApiInstance() {
        Logger.d("YSDK", "getBelveNixApiInstance");
        try {
            return BelveNixManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void queryCertification(QueryCertificationCallback callback) {
        Logger.d("YSDK", "queryCertification");
        UsageTips.showNotInitTips("queryCertification");
        try {
            ZenvaRioTimer.getInstance().queryCertification(callback);
        } catch (Exception e) {
            // On failure the callback receives CertificationRect(-1, "query certification fail")
            // instead of an exception reaching the caller.
            callback.onQueryCertification(new CertificationRect(-1, "query certification fail"));
        }
    }

    public static void logout() {
        Logger.d("YSDK", "logout");
        UsageTips.showNotInitTips("logout");
        // The logout click event is recorded first, stamped with the current time in milliseconds.
        StatReporter.reportTypedEvent("YSDK_User_Logout", 0, "logout", null, System.currentTimeMillis(), true, EventType.Click, "");
        // Goes through this class's wrapper, so a failure here is caught and the remaining steps
        // still run.
        setAntiAddictGameEnd();
        UserAvatarCache.getInstance().clearInstance();
        // The steps from here on are not wrapped, so an exception in one skips the rest. For
        // example, a LoginManager failure would leave the ZenvaRioTimer login state and the
        // message box unchanged.
        LoginManager.getInstance().logout();
        ZenvaRioTimer.getInstance().setLoginState(false);
        MsgBoxProxy.getInstance().dismiss();
    }

    public static boolean isDebugVersion() {
        try {
            // If YsdkCore throws, this reports false, the same as a release build.
            return YsdkCore.getInstance().isDebugMode();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static WxQrPresenter getQRPresenter(Activity activity) {
        Logger.d("YSDK", "getQRPresenter");
        try {
            // A fresh presenter is created for each call, and null is returned if creation throws.
            return WxQrPresenter.create(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isPlatformInstalled(ePlatform platform) {
        Logger.d("YSDK", "isPlatformInstalled");
        return YsdkCore.getInstance().isPlatformInstalled(platform);
    }

    public static void queryUserInfo(ePlatform platform) {
        Logger.d("YSDK", "queryUserInfo");
        UsageTips.showNotInitTips("queryUserInfo");
        // This overload is queryUserInfo with a null relation listener.
        LoginManager.getInstance().queryUserInfo(platform, null);
    }

    public static void queryUserInfo(ePlatform platform, UserRelationListener relationListener) {
        Logger.d("YSDK", "queryUserInfo");
        UsageTips.showNotInitTips("queryUserInfo");
        LoginManager.getInstance().queryUserInfo(platform, relationListener);
    }

    public static String getPlatformAppVersion(ePlatform platform) {
        Logger.d("YSDK", "getPlatformAppVersion");
        return YsdkCore.getInstance().getPlatformAppVersion(platform);
    }

    public static void setBuglyListener(BuglyListener listener) {
        Logger.d("YSDK", "setBuglyListener");
        // Not wrapped, so a failure in BuglyApi reaches the caller.
        BuglyApi.getInstance().setBuglyListener(listener);
    }

    public static String getVersion() {
        Logger.d("YSDK", "getVersion");
        // The SDK version is YsdkCore's version name.
        return YsdkCore.getInstance().getVersionName();
    }

    public static IDelayReportApi getDelayReportApiInstance() {
        Logger.d("YSDK", "getCloudSettingApiInstance");
        try {
            // Returns null if the delay-report singleton throws.
            return DelayReportApiImpl.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setNotchSupport(boolean screenFullEable) {
        Logger.d("YSDK", "setNotchSupport " + screenFullEable);
        UsageTips.showNotInitTips("setNotchSupport");
        try {
            BubbleManager.getInstance().setNotchSupport(screenFullEable);
        } catch (Exception e) {
            // Unlike most wrappers, this logs the failure through Logger.e instead of printing a
            // stack trace.
            Logger.e("YSDK", e);
        }
    }

    public static String getPfKey() {
        Logger.d("YSDK", "getPfKey");
        UsageTips.showNotInitTips("getPfKey");
        // The login record is dereferenced directly, so a null record would throw
        // NullPointerException to the caller. The same holds for getPf.
        return LoginManager.getInstance().getLoginRecord().pf_key;
    }

    public static boolean isExternalStorageAvailable(Context context) {
        try {
            // The result comes only from ExternalStorageChecker; false is also returned on an
            // exception.
            return ExternalStorageChecker.isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getPf() {
        Logger.d("YSDK", "getPf");
        UsageTips.showNotInitTips("getPf");
        return LoginManager.getInstance().getLoginRecord().pf;
    }

    public static IShareApi getShareApiInstance() {
        Logger.d("YSDK", "getShareApiInstance");
        try {
            // Returns null when the share singleton throws.
            return ShareManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getQImei36() {
        Logger.d("YSDK", "getQImei36");
        UsageTips.showNotInitTips("getQImei36");
        try {
            // Same handling as getQImei: an empty string on any exception.
            return DeviceInfo2.getQimei36();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getLoginRecord(UserLoginRet result) {
        Logger.d("YSDK", "getLoginRecord");
        UsageTips.showNotInitTips("getLoginRecord");
        // LoginManager fills result and returns its own int code, which is passed back unchanged.
        return LoginManager.getInstance().getLoginRecord(result);
    }

    public static IPluginDownloadApi getPluginDownloadApi() {
        Logger.d("YSDK", "IPluginDownloadApi");
        try {
            // Returns null if the plugin download manager singleton throws.
            return PluginDownloadManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setAntiAddictListener(AntiAddictListener antiAddictListener) {
        Logger.d("YSDK", "setAntiAddictListener");
        UsageTips.showNotInitTips("setAntiAddictListener");
        try {
            // Failures are printed, so the listener may silently not be registered.
            ZenvaRioTimer.getInstance().setAntiAddictListener(antiAddictListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if PriteDorUserManager fails. isCloudEnv depends on that null.
     */
    public static IFreeLoginUserApi getPriteDorUserApiInstance() {
        Logger.d("YSDK", "getPriteDorUserApiInstance");
        try {
            return PriteDorUserManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static IIconApi getIconApiInstance() {
        Logger.d("YSDK", "getIconApiInstance");
        try {
            // Returns null when the icon singleton throws.
            return IconManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getDeviceModel() {
        // Neither logged nor wrapped, so any exception from DeviceInfo2 reaches the caller.
        return DeviceInfo2.getModel();
    }

}
