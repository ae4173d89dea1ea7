/*
 * Runs login for a game inside a cloud-game environment by handing it to CgSdk and to per-mode
 * handlers, then turns each outcome into a result for the game's UserListener. The constructor
 * registers a CgSdkEvent callback with CgSdk, initializes the SDK and builds two handlers on
 * YsdkCore loopers. login, loginWithLocalRecord and loginInBackground queue messages that reach
 * loginAsync. loginAsync passes cgInfo to a handler chosen by its login mode, and loginCallback
 * converts the handler's result into a PriteDorRet for notifyLoginResult and the stat reports.
 * cgInfo is shared with the handler threads, cgSdkInitSucc gates innerLogin and sendGameEvent, and
 * the cloud ids are read from system properties.
 */
package app.pritedor;

import zennorio.login.CgHandlerRegistry;
import zennorio.login.CgInfo;
import zennorio.login.CgLog;
import zennorio.login.CgSessionInfo;
import zennorio.login.LaunchRecordHelper;
import zennorio.login.LoginCallback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.stat.EventType;
import app.stat.StatReporter;

import app.user.CgUserInterface;
import app.user.PriteDorManager;

import cgevent.ClientEventFactory;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import log.Logger2;
import report.LoginReporter;
import module.BaseUserModule;
import remoteevent.CgInitResultEvent;
import event.GameEvent;

public class PriteDorUserModule extends BaseUserModule implements PriteDorManager, CgUserInterface {
   /**
    * Login input that loginAsync reads on a handler thread. loginWithCgInfo and fillCgInfo replace
    * it whole, and it starts as an empty CgInfo rather than null.
    */
   private CgInfo cgInfo;
   private ClientEventFactory clientEventFactory;
   /**
    * cgSdkInited records that register went through and stops initCGSdk from registering again.
    * cgSdkInitSucc records whether CgSdk init returned true.
    */
   private AtomicBoolean cgSdkInited;
   private AtomicBoolean cgSdkInitSucc;
   protected CgSdkEvent cgSdkEvent;
   /**
    * loginHandler serves message 1 from login and loginWithLocalRecord, and bgLoginHandler serves
    * message 2 from loginInBackground. Both end in loginAsync.
    */
   private Handler loginHandler;
   private Handler bgLoginHandler;
   /**
    * Holds the last result passed to notifyLoginResult. logout clears it and getLoginRecord
    * refills it with a placeholder.
    */
   private UserLoginRet loginRecord;
   private UserListener userListener;
   /**
    * Caches for the system-property ids. An empty value does not count as cached, so the property
    * is read again on the next call.
    */
   private String platformId;
   private String bizId;
   /**
    * Every handler that loginAsync dispatches gets this callback. It turns the handler's outcome
    * into a PriteDorRet, notifies the listener and reports stats.
    */
   private final LoginCallback loginCallback = new LoginCallback() {
      @Override
      public void onLoginFail(int errorCode, String msg) {
         // A failure carries ret -1 and puts the handler's error code in flag, so the listener
         // finds the code in flag rather than in ret.
         PriteDorRet priteDorRet = new PriteDorRet();
         priteDorRet.ret = -1;
         priteDorRet.flag = errorCode;
         priteDorRet.msg = msg;
         PriteDorUserModule.this.notifyLoginResult(priteDorRet);
         Map<String, String> others = new HashMap();
         others.put("isCloudEnv", "1");
         // The time is sent in whole seconds. For example, 5999 ms becomes 5.
         StatReporter.reportLoginResult(
                 priteDorRet.ret,
                 "login fail",
                 ePlatform.PriteDor.val(),
                 priteDorRet.open_id,
                 others,
                 System.currentTimeMillis() / 1000L,
                 true,
                 EventType.Default,
                 ""
         );
      }

      @Override
      public void onLoginSucc(CgSessionInfo sessionInfo) {
         CgLog.warn("onLoginSucc loginMode= " + sessionInfo.getLoginMode() + " , cgInfo= " + sessionInfo.getInfo());
         CgInfo info = sessionInfo.getInfo();
         // Invalid info goes through onLoginFail with 103102, so the listener sees a failure and
         // no free-login event is reported for it.
         if (!CgInfo.isValidInfo(info)) {
            this.onLoginFail(103102, "cgInfo is invalid");
         } else {
            PriteDorRet priteDorRet;
            if (LaunchRecordHelper.isPriteDorMode(info.getLoginMode())) {
               // In PriteDor mode the result is built from the session and notified, then falls
               // through to the event report below.
               priteDorRet = PriteDorRet.fromPriteDorInfo(sessionInfo);
               Logger2.info("YSDK_CG_LOGIN", "priteDorRet= " + priteDorRet.toString());
               PriteDorUserModule.this.notifyLoginResult(priteDorRet);
            } else {
               // Platform login mode notifies success and returns early, so it reports no
               // free-login event. Only free-login and unsupported modes reach
               // reportPriteDorEvent.
               if (LaunchRecordHelper.isPlatformLoginMode(info.getLoginMode())) {
                  priteDorRet = new PriteDorRet();
                  priteDorRet.ret = 0;
                  priteDorRet.flag = 0;
                  priteDorRet.msg = "platform free login succ!";
                  PriteDorUserModule.this.notifyLoginResult(priteDorRet);
                  return;
               }

               // An unsupported mode is notified and reported through onLoginFail first. The
               // PriteDorRet built after it only feeds the free-login event below.
               Logger2.warn("YSDK_CG_LOGIN", "not support this login mode " + info.getLoginMode());
               this.onLoginFail(8004, "not support this login mode " + info.getLoginMode());
               priteDorRet = new PriteDorRet();
               priteDorRet.ret = -1;
               priteDorRet.flag = 8004;
            }
            // The event time is the session's timestamp, not the current clock.
            PriteDorUserModule.reportPriteDorEvent(priteDorRet, sessionInfo.getTimestamp());
         }
      }
   };

   public PriteDorUserModule() {
      // These fields are set before super.init, the handlers and initCGSdk, so cgSdkEvent and both
      // flags exist by the time registerCgEvent hands the callback to CgSdk.
      this.cgInfo = new CgInfo();
      this.clientEventFactory = new ClientEventFactory();
      this.cgSdkInited = new AtomicBoolean(false);
      this.cgSdkInitSucc = new AtomicBoolean(false);
      // CgSdk receives this callback in registerCgEvent. onCloudInfo and onDeviceInfo only log
      // what arrives, and onClientEvent alone acts on it.
      this.cgSdkEvent = new CgSdkEvent() {
         @Override
         public void onClientEvent(String jsonStr) {
            Logger2.info("YSDK_CG_LOGIN", "onClientEvent event is null " + (jsonStr == null));

            try {
               // The factory turns the JSON into a command, which runs at once. Any exception from
               // create or execute is logged and swallowed here.
               PriteDorUserModule.this.clientEventFactory.create(jsonStr).execute();
            } catch (Exception e) {
               Logger2.warn("YSDK_CG_LOGIN", e.getMessage());
            }

         }

         @Override
         public void onCloudInfo(CloudInfo cloudInfo) {
            Logger2.info("YSDK_CG_LOGIN", "onCloudInfo cloudInfo is null " + (cloudInfo == null));
            if (cloudInfo != null) {
               String deviceId = cloudInfo.deviceId;
               String identity = cloudInfo.identity;
               Logger2.info("YSDK_CG_LOGIN", "onDeviceInfo: deviceId= " + deviceId + "identity= " + identity);
            }
         }

         @Override
         public void onDeviceInfo(DeviceInfo deviceInfo) {
            Logger2.info("YSDK_CG_LOGIN", "onDeviceInfo deviceInfo is null " + (deviceInfo == null));
            // As in onCloudInfo, the fields are read only for the log line, and nothing is stored.
            if (deviceInfo != null) {
               String qimei = deviceInfo.qimei;
               String imei = deviceInfo.imei;
               String type = deviceInfo.type;
               String uevent = deviceInfo.uevent;
               String extra = deviceInfo.extra;
               Logger2.info("YSDK_CG_LOGIN", "onDeviceInfo: qimei= " + qimei + "imei= " + imei + "type= " + type + "uevent= " + uevent + "extra= " + extra);
            }
         }
      };
      super.init();
      CgLog.info("PriteDorUserModule init start");
      // The loopers come from YsdkCore by index: 0 for foreground login and 1 for background
      // login.
      Looper loginLooper = YsdkCore.getInstance().getLooper(0);
      this.loginHandler = new PriteDorUserModule.LoginHandler(loginLooper);
      Looper bgLoginLooper = YsdkCore.getInstance().getLooper(1);
      this.bgLoginHandler = new PriteDorUserModule.BackgroundLoginHandler(bgLoginLooper);
      // Registration and SDK init run synchronously in the constructor. registerCgEvent logs the
      // failures it catches, and construction goes on.
      this.initCGSdk();
      CgLog.info("PriteDorUserModule init finish");
   }

   /**
    * Static so the anonymous callback can call it. Stat reports always mark the environment as
    * cloud with isCloudEnv "1".
    */
   public static void reportPriteDorEvent(PriteDorRet priteDorRet, long lastTimeStamp) {
      Logger2.debug("reportPriteDorEvent");
      Map<String, String> others = new HashMap();

      // If one getter throws, for example getChannelId, the map stops filling at that entry, but
      // the event is still sent with the entries added so far.
      try {
         others.put("isCloudEnv", "1");
         others.put("isFirst", String.valueOf(priteDorRet.getUserType()));
         others.put("channel", YsdkCore.getInstance().getChannelId());
         others.put("regChannel", priteDorRet.getRegChannel());
         others.put("offerid", YsdkCore.getInstance().getOfferId());
      } catch (Exception e) {
         Logger2.logException("sandbox", e);
      }

      // flag, not ret, is sent as the event code. A PriteDor success and an unsupported mode
      // (8004) are told apart here by flag.
      StatReporter.reportEvent("YSDK_User_Login_LocalLogin_PRITEDOR", priteDorRet.flag, priteDorRet.msg, 7, priteDorRet.open_id, others, lastTimeStamp, true);
   }

   private String getCloudChannelIdInner() {
      String cloudChannelId = "";

      try {
         // If the property is not set, the null becomes an empty string. Unlike the platform id,
         // this value is not cached and is read on every call.
         cloudChannelId = System.getProperty("vendor.ysdk.channel");
         Logger2.info("YSDK_CG_LOGIN", "cloudChannelId= " + cloudChannelId);
         if (cloudChannelId == null) {
            cloudChannelId = "";
         }
      } catch (Exception e) {
         Logger2.warn("YSDK_CG_LOGIN", "getCloudChannelIdInner exception " + e.getMessage());
         cloudChannelId = "";
      }

      return cloudChannelId;
   }

   private String getCloudPlatformIdInner() {
      String tempPlatformId = "";
      Logger2.info("YSDK_CG_LOGIN", "getCloudPlatformIdInner");
      if (!TextUtils.isEmpty(this.platformId)) {
         return this.platformId;
      } else {
         try {
            // getSysProperty returns the default "" when the property is missing or reflection
            // fails. That leaves the cache empty, so the read is retried on the next call.
            tempPlatformId = getSysProperty("javaprop.platformid", "");
            this.platformId = tempPlatformId;
            Logger2.info("YSDK_CG_LOGIN", "platformId= " + tempPlatformId);
            return tempPlatformId == null ? "" : tempPlatformId;
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public String getCloudChannelId() {
      try {
         CgSdk cgSdk = CgSdk.getInstance();
         // Outside the ZennoRio environment, or when the native library fails to link, this
         // returns "" without reading the property.
         return cgSdk != null && cgSdk.isZennoRioEnv() ? this.getCloudChannelIdInner() : "";
      } catch (UnsatisfiedLinkError | Exception e) {
         return "";
      }
   }

   @Override
   public String getCloudPlatformId() {
      try {
         CgSdk cgSdk = CgSdk.getInstance();
         // Gated the same way as getCloudChannelId. Outside that environment even an already
         // cached platform id is not returned.
         return cgSdk != null && cgSdk.isZennoRioEnv() ? this.getCloudPlatformIdInner() : "";
      } catch (UnsatisfiedLinkError | Exception e) {
         return "";
      }
   }

   /**
    * Like the platform id, this is cached only once non-empty. It is not gated on isZennoRioEnv,
    * unlike the channel and platform ids.
    */
   @Override
   public String getCloudBizId() {
      String tempBizId = "";
      Logger2.info("YSDK_CG_LOGIN", "getCloudBizId");
      if (!TextUtils.isEmpty(this.bizId)) {
         return this.bizId;
      } else {
         try {
            tempBizId = getSysProperty("javaprop.gamematrix.bizid", "");
            this.bizId = tempBizId;
            Logger2.info("YSDK_CG_LOGIN", "getCloudBizId= " + tempBizId);
            return tempBizId == null ? "" : tempBizId;
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public boolean isCloudEnv() {
      try {
         // NoSuchMethodError is also caught here, so an SDK without isZennoRioEnv counts as not a
         // cloud environment.
         return CgSdk.getInstance().isZennoRioEnv();
      } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
         return false;
      }
   }

   @Override
   public void loginWithCgInfo(CgInfo cgInfo) {
      // cgInfo is replaced before the login is queued. The handler thread uses whatever value is
      // current when loginAsync runs.
      this.cgInfo = cgInfo;
      CgLog.warn("launch cgInfo= " + cgInfo.toString());
      this.login();
   }

   @Override
   public void fillCgInfo(CgInfo cgInfo) {
      // Unlike loginWithCgInfo, this only stores the value. The next queued login uses it.
      this.cgInfo = cgInfo;
   }

   /**
    * Returns false instead of throwing, so registerCgEvent can record the outcome in
    * cgSdkInitSucc.
    */
   private synchronized boolean initCgSdk() {
      try {
         CgSdk.getInstance().init();
         return true;
      } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
         CgLog.warn("initCgSdk " + e.getMessage());
         return false;
      }
   }

   public void initCGSdk() {
      CgLog.info("initCGSdk");
      // Once registration has gone through, later calls only log.
      if (this.cgSdkInited.get()) {
         CgLog.warn("cgsdk had init");
      } else {
         this.registerCgEvent();
      }
   }

   /**
    * This runs on a handler thread, so it reads whatever cgInfo was last set by loginWithCgInfo or
    * fillCgInfo. A null cgInfo is reported with ret 1. Otherwise the handler is picked by login
    * mode.
    */
   private void loginAsync() {
      CgLog.info("free login OK-loginAsync");
      Map<String, String> others = new HashMap();
      // Needed because loginWithCgInfo and fillCgInfo store whatever value they are given.
      if (this.cgInfo == null) {
         Logger2.warn("YSDK_LOGIN", "cgInfo is null");
         PriteDorRet priteDorRet = new PriteDorRet();
         priteDorRet.ret = 1;
         priteDorRet.flag = 103102;
         priteDorRet.msg = "cgInfo is null";
         this.notifyLoginResult(priteDorRet);
      } else {
         others.put("cloudLoginMode", String.valueOf(this.cgInfo.getLoginMode()));
         ePlatform platform = this.cgInfo.getPlatform();
         // The handler is looked up by login mode and reports through loginCallback. The report
         // below depends only on the platform value, not on that outcome.
         CgHandlerRegistry.getHandler(this.cgInfo.getLoginMode()).login(this.cgInfo, this.loginCallback);
         if (LaunchRecordHelper.isPriteDorMode(platform.val()))
         {

            LoginReporter.report(0,"1", platform );

         }
      }
   }

   /**
    * cgSdkInited is set only after register succeeds. If register throws, both flags stay false
    * and a later initCGSdk call tries again. If init returns false, cgSdkInited is still set, so
    * there is no retry, and cgSdkInitSucc stays false, which blocks innerLogin and sendGameEvent.
    * The init result event is sent in both cases.
    */
   private void registerCgEvent() {
      Logger2.info("YSDK_CG_LOGIN", "registerCgEvent");
      try {
         CgSdk.getInstance().register(this.cgSdkEvent);
         boolean initSucc = this.initCgSdk();
         this.cgSdkInitSucc.set(initSucc);
         this.cgSdkInited.set(true);
         this.sendYsdkCgInitResultRemoteEvent();
      } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
         CgLog.warn("registerCgEvent " + e.getMessage());
      }

   }

   private void sendYsdkCgInitResultRemoteEvent() {
      Logger2.info("YSDK_CG_LOGIN", "sendYsdkCgInitResultRemoteEvent");

      try {
         // The event carries the SDK version and the loaded plugin version. It goes to CgSdk
         // directly, not through sendGameEvent, so cgSdkInitSucc does not hold it back.
         GameEvent remoteEvent = (new CgInitResultEvent.Builder()).setSdkVersion(YsdkCore.getInstance().getVersionName()).setPluginVersion(String.valueOf(PluginManager.getInstance().getLoadedPluginVersion())).build();
         CgSdk.getInstance().sendGameEvent(remoteEvent.getJson());
      } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
         CgLog.warn("registerCgEvent " + e.getMessage());
      }

   }

   @Override
   public UserLoginRet getLaunchRecord() {
      // Always null, so callers get no launch record from this module.
      Logger2.notice("YSDK_DOCTOR", "Free login don't support getLaunchRecord!");
      return null;
   }

   @Override
   public boolean innerLogin(ePlatform platform) {
      String cloudPlatform = "";
      Logger2.info("YSDK_CG_LOGIN", "loginWith " + platform.pfStr());
      // Only ePlatform.QQ and ePlatform.WX map to a cloud platform name. Any other platform
      // notifies the listener with flag 8002 and returns false.
      if (platform == ePlatform.QQ) {
         cloudPlatform = "qq";
      } else if (platform == ePlatform.WX) {
         cloudPlatform = "wechat";
      } else {
         PriteDorRet priteDorRet = new PriteDorRet();
         priteDorRet.ret = -1;
         priteDorRet.flag = 8002;
         priteDorRet.msg = "暂不支持此" + platform.pfStr() + "类型的平台登录";
         this.notifyLoginResult(priteDorRet);
         return false;
      }

      try {
         // Unlike the unsupported-platform branch, this early exit and the catch below return
         // false without notifying the listener.
         if (!this.cgSdkInitSucc.get()) {
            Logger2.warn("YSDK_CG_LOGIN", "loginWith but cgSdk not init succ");
            return false;
         } else {
            // The boolean from loginWith is returned as is. It is the only path that can return
            // true.
            boolean isSupportCgLogin = CgSdk.getInstance().loginWith(cloudPlatform);
            Logger2.info("YSDK_CG_LOGIN", "loginWith finish isSupportCgLogin= " + isSupportCgLogin);
            return isSupportCgLogin;
         }
      } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
         CgLog.error("loginWith " + e.getMessage());
         return false;
      }
   }

   @Override
   public void logout() {
      Logger2.info("YSDK", "Free logout!");
      // Only the stored record is dropped, and neither CgSdk nor the listener is called.
      // getLoginRecord then builds a fresh placeholder.
      this.loginRecord = null;
   }

   @Override
   public void sendGameEvent(String jsonStr) {
      CgLog.info("sendGameEvent");

      try {
         // Until CgSdk init has succeeded, events are dropped with only a log line, and the caller
         // gets no error.
         if (!this.cgSdkInitSucc.get()) {
            Logger2.warn("YSDK_CG_LOGIN", "cgSdk init fail");
         } else {
            CgSdk.getInstance().sendGameEvent(jsonStr);
            CgLog.info("sendGameEvent finish");
         }
      } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
         CgLog.warn("sendGameEvent " + e.getMessage());
      }

   }

   @Override
   public void login() {
      Logger2.info("YSDK_LOGIN", "Free login OK-login");
      // LoginHandler acts only on what 1. The message is queued, so login returns before
      // loginAsync runs.
      Message msg = new Message();
      msg.what = 1;
      this.loginHandler.sendMessage(msg);
   }

   @Override
   public void loginInBackground() {
      Logger2.info("YSDK_LOGIN", "Free login OK-login");
      Message msg = new Message();
      // what 2 matches BackgroundLoginHandler. That handler would ignore what 1.
      msg.what = 2;
      this.bgLoginHandler.sendMessage(msg);
   }

   @Override
   public void loginWithLocalRecord(boolean forceLogin) {
      Logger2.info("YSDK_LOGIN", "Free login loginWithLocalRecord");
      Message msg = new Message();
      // forceLogin is not read, and this queues the same message as login.
      msg.what = 1;
      this.loginHandler.sendMessage(msg);
   }

   @Override
   public void loginWithLaunchRecord() {
      Logger2.notice("YSDK_DOCTOR", "Free login don't support loginWithLaunchRecord!");
   }

   @Override
   public void loginWithCloudRecord(UserLoginRet loginRet) {
      Logger2.notice("YSDK_DOCTOR", "Free login don't support loginWithCloudRecord!");
   }

   @Override
   public void setUserListener(UserListener listener) {
      this.userListener = listener;
   }

   @Override
   public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      Logger2.info("YSDK_LOGIN", "requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
      // Always false, so no activity result is claimed as handled.
      return false;
   }

   @Override
   public WakeupRet handleIntent(Intent intent) {
      Logger2.notice("YSDK_DOCTOR", "Free login don't support handleIntent!");
      return null;
   }

   /**
    * When no result has been stored, or after logout, this hands back a placeholder record with
    * the PriteDor platform instead of null.
    */
   @Override
   public UserLoginRet getLoginRecord() {
      Logger2.info("YSDK", "Free login getLoginRecord");
      if (this.loginRecord == null) {
         this.loginRecord = new UserLoginRet();
         this.loginRecord.platform = ePlatform.PriteDor.val();
      }

      return this.loginRecord;
   }

   @Override
   public Object getPlatformObject() {
      Logger2.notice("YSDK_DOCTOR", "Free login don't support getPlatformObject!");
      return null;
   }

   @Override
   public void queryUserInfo(UserRelationListener privilegeListener) {
      Logger2.notice("YSDK_DOCTOR", "Free login don't support queryUserInfo!");
      // If a listener is given, it is called with null right away, so it has to accept a null
      // relation result.
      if (privilegeListener != null) {
         privilegeListener.OnRelationNotify(null);
      }

   }

   // Reads an Android system property through the hidden SystemProperties class.
   private static String getSysProperty(String propertyName, String defaultValue) {
      try {
         // The lookup runs on every call. Any failure, including a missing class or method, leaves
         // defaultValue as the result.
         Class<?> clz = Class.forName("android.os.SystemProperties");
         Method systemGet = clz.getMethod("get", String.class, String.class);
         defaultValue = (String)systemGet.invoke(clz, propertyName, defaultValue);
      } catch (Exception e) {
         Logger2.warn("YSDK_CG_LOGIN", "getSysProperty fail " + e.getMessage());
         e.printStackTrace();
      }

      return defaultValue;
   }

   /**
    * A null result is replaced with a ret 1 failure, so the listener always gets a non-null value.
    * loginRecord keeps the PriteDorRet itself. The listener gets a separate UserLoginRet built
    * from it, with WX given token type 3 and every other platform token type 1. With no listener
    * set, the result is only stored.
    */
   private void notifyLoginResult(PriteDorRet priteDorRet) {
      if (priteDorRet == null) {
         priteDorRet = new PriteDorRet();
         priteDorRet.ret = 1;
         priteDorRet.flag = 3104;
         priteDorRet.msg = "notify game login ret is null";
      }

      // Login type is set to 0 on every result before it is stored, replacing whatever the handler
      // put there.
      priteDorRet.setLoginType(0);
      this.loginRecord = priteDorRet;
      UserLoginRet userLoginRet = new UserLoginRet();
      userLoginRet.copy(this.loginRecord);
      userLoginRet.platform = priteDorRet.platform;
      int tokenType = 1;
      if (userLoginRet.platform == ePlatform.WX.val()) {
         tokenType = 3;
      }
      // The token type is set on the entry that getTokenByType(6) returns for the listener's copy.
      // For example, a result whose platform is ePlatform.WX.val() gets 3 there.
      userLoginRet.getTokenByType(6).type = tokenType;

      if (this.userListener != null) {
         this.userListener.OnLoginNotify(userLoginRet);
      }

   }

   /**
    * Runs on looper 0. Messages other than what 1 are ignored without a log line.
    */
   private class LoginHandler extends Handler {
      public LoginHandler(Looper loop) {
         super(loop);
      }

      @Override
      public void handleMessage(Message msg) {
         if (msg.what == 1) {
            Logger2.info("YSDK_LOGIN", "loginAsync");
            PriteDorUserModule.this.loginAsync();
         }

      }
   }

   /**
    * Runs on looper 1 and handles only what 2. It calls the same loginAsync, so it reads the same
    * cgInfo and uses the same callback.
    */
   private class BackgroundLoginHandler extends Handler {
      public BackgroundLoginHandler(Looper loop) {
         super(loop);
      }

      @Override
      public void handleMessage(Message msg) {
         if (msg.what == 2) {
            Logger2.info("YSDK_LOGIN", "loginAsync in bg");
            PriteDorUserModule.this.loginAsync();
         }

      }
   }
}
