/*
 * Process-wide singleton holding the SDK's shared state: the app context, the current activity,
 * the ids read from config, the main and game activity names, and the initialized flag. The
 * expected order is as follows. First, init(Application, LoadedPluginInfo) stores the context and
 * registers AppLifecycleTracker. Next, the tracker passes the first created activity to onCreate,
 * which loads config and debug settings. Then init(boolean) runs initSdk against the current
 * activity, sets initialized and flushes delayed reports. Until then, the pause, destroy and
 * intent hooks return early, while onActivityResume still records the current activity.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.ysdk.framework.YSDKFrameworkInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.jni.SoInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.config.ConfigReader;
import com.tencent.ysdk.shell.framework.sensor.SensorType;
import com.tencent.ysdk.shell.framework.task.TaskManager;
import com.tencent.ysdk.shell.framework.tips.UsageTips;
import com.tencent.ysdk.shell.framework.web.browser.BrowserManager;

import app.ad.AdManager;
import app.util.AppInfoUtils;
import app.user.DeviceCheckTask;
import app.cloud.CloudSettings;
import modules.ModuleManager;
import device.DeviceInfo2;
import icon.IconManager;
import ysdk.jiwan.JiWanManager;
import log.Logger2;
import login.LoginManager;
import app.report.DelayReportQueue;
import app.share.ShareManager;
import app.stat.StatReporter;
import util.thread.ThreadManager;
import util.Prefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class YsdkCore {
    private static long initStartTime;
    /**
     * Taken from YSDKFrameworkInfo at class load and only logged in onCreate.
     */
    public static final int hostVersion = YSDKFrameworkInfo.YSDK_PLUGIN_HOST_VERSION;
    private static volatile YsdkCore instance;
    private boolean initialized = false;
    private boolean testMode = false;
    private boolean debugMode = false;
    private Activity currentActivity = null;
    private Context appContext = null;
    private String serverUrl;
    private String qqAppId = "";
    private String wxAppId = "";
    private String offerId = "";
    /**
     * -1 until init(boolean) finishes, then 1 or 0 from the YSDK_ZENVARIO_SWITCH config.
     */
    private int zenvaRioSwitch = -1;
    private boolean cloudEnabled = true;
    private boolean initOnCreate = true;
    private LoadedPluginInfo pluginInfo = null;
    /**
     * Makes onCreate load config only once while still updating currentActivity on every call.
     */
    private boolean createHandled;
    private String mainActivityName;
    private String gameActivityName;
    private String customPackageName;

    private YsdkCore() {
    }

    private void reportHotfixEvent() {
        // Sends the loaded plugin version along with a constant extension tag.
        String ver = String.valueOf(PluginManager.getInstance().getLoadedPluginVersion());
        String ext = "ext";
        Logger2.info("YSDK_PLUGIN", "reportHotfixEvent ver = " + ver + " , ext = " + ext);
        Map<String, String> params = new HashMap<>();
        params.put("plugin_version", ver);
        params.put("plugin_ext", ext);
        StatReporter.report("YSDK_Plugin_Report", 0, "report hotfix msg", params);
    }

    /**
     * 启动过程中一些设置
     */
    private void initDebugSettings() {
        // Test mode depends only on the server URL containing "test". In that case the test config
        // is loaded, and debug mode may be switched on by YSDK_DEBUG if it is not already on.
        String serverUrl = getServerUrl();
        if (isTestDomain()) {
            ConfigReader.loadTestConfig();
            testMode = true;
            UsageTips.printTestEnvTips(serverUrl);
            if (!debugMode) {
                debugMode = ConfigReader.getBoolean("YSDK_DEBUG", false);
            }
        }
    }

    /*
     * 读取配置文件
     */
    private String readAssetConfig(String assetFile, String key, String defaultValue) {
        // Reads one key from a Properties file in assets. It returns the trimmed value, or
        // defaultValue when the context is null, the key is missing or empty, or opening or
        // loading throws.
        if (getContext() == null) {
            Logger2.warn("YSDK", "readConfigFromFile context is null");
            return defaultValue;
        }
        InputStream is = null;
        try {
            is = getContext().getResources().getAssets().open(assetFile);
            Properties props = new Properties();
            props.load(is);
            // The "" default sends missing keys to the log branch and then to defaultValue.
            String value = props.getProperty(key, "");
            if (null != value && value.length() != 0) {
                value = value.trim();
                return value;
            } else {
                Logger2.info("YSDK", "no key: " + key);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return defaultValue;
        } finally {
            if (null != is) {
                try {
                    // The stream is closed in finally on every path, including the early returns
                    // above.
                    is.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    private void initSdkLogger(Context context) {
        // The log level falls back to "1" when ysdkconf.ini lacks YSDK_LOG_LEVEL.
        String level = readAssetConfig("ysdkconf.ini", "YSDK_LOG_LEVEL", String.valueOf(1));
        String appid = readAssetConfig("ysdkconf.ini", "QQ_APP_ID", "");
        Logger2.init(context, appid, level);
    }

    /**
     * Runs the init phases in order, recording each phase's elapsed milliseconds under init_time_1
     * to init_time_6 and the total under init_time_7. Those values go into one YSDK_System_Init
     * event sent from a worker thread.
     */
    private synchronized void initSdk(final Activity targetActivity) {
        Logger2.info("YSDK_DOCTOR", "initSDK");
        final Map<String, String> params = new HashMap<>();
        // The static initStartTime is shared with the report runnable, which sends it as the event
        // time.
        long startTime = initStartTime = System.currentTimeMillis();
        initSdkLogger(appContext);
        long endTime = System.currentTimeMillis();
        params.put("init_time_1", String.valueOf(endTime - startTime));
        logDebug("STAT_INIT_TIME_HOT: " + (endTime - startTime));
        startTime = endTime;
        endTime = System.currentTimeMillis();
        params.put("init_time_2", String.valueOf(endTime - startTime));
        logDebug("STAT_INIT_TIME_CONFIG: " + (endTime - startTime));
        startTime = endTime;
        ChannelManager.getInstance().loadChannelInfo(targetActivity);
        endTime = System.currentTimeMillis();
        params.put("init_time_3", String.valueOf(endTime - startTime));
        logDebug("STAT_INIT_TIME_SERVER_GAME: " + (endTime - startTime));
        startTime = endTime;
        endTime = System.currentTimeMillis();
        params.put("init_time_4", String.valueOf(endTime - startTime));
        logDebug("STAT_INIT_TIME_PERMISSION: " + (endTime - startTime));

        startTime = endTime;
        ModuleManager.getInstance().init();
        endTime = System.currentTimeMillis();
        logDebug("模块管理初始化: " + (endTime - startTime));

        startTime = endTime;
        ModuleManager.getInstance().checkConfig();
        endTime = System.currentTimeMillis();
        params.put("init_time_5", String.valueOf(endTime - startTime));
        logDebug("各模块配置检查: " + (endTime - startTime));

        CloudSettings.getInstance().pullCloudSettings(0);
        // Set only after module init, config checks and the cloud pull. The flush below therefore
        // runs queued reports, such as the tracker's cold launch, against an initialized core.
        initialized = true;
        if (cloudEnabled) {
            // setCloudEnabled only reaches DeviceInfo2 once initialized is true, so calling it
            // again here applies a value stored before init.
            setCloudEnabled(true);
        }
        DelayReportQueue.getInstance().flush();
        startTime = endTime;
        endTime = System.currentTimeMillis();
        params.put("init_time_6", String.valueOf(endTime - startTime));
        logDebug("STAT_INIT_TIME_CLOUD: " + (endTime - startTime));
        // Measured from initStartTime, so it covers every phase above, including the ones not
        // written into params.
        long totalTime = System.currentTimeMillis() - initStartTime;
        params.put("init_time_7", String.valueOf(totalTime));

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserLoginRet loginRet = LoginManager.getInstance().getLoginRecord();
                // The login record is read when the task runs, so it reflects any login completed
                // by then.
                StatReporter.reportEvent("YSDK_System_Init", 0, loginRet.msg, loginRet.platform, loginRet.open_id, params, initStartTime, true);
            }
        });
        startTime = endTime;
        endTime = System.currentTimeMillis();
        logDebug("data upload: " + (endTime - startTime));

        startTime = endTime;
        DeviceInfo2.loadOaid();
        endTime = System.currentTimeMillis();
        logDebug("getOAID: " + (endTime - startTime));

        startTime = endTime;
        AdManager.getInstance().loadAd();
        endTime = System.currentTimeMillis();
        logDebug("ADManager: " + (endTime - startTime));

        reportHotfixEvent();

        // 异步初始化腾讯X5
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    QbSdk.setCoreMinVersion(45912);
                    Bundle bundle = new Bundle();
                    bundle.putString("model", DeviceInfo2.getModel());
                    QbSdk.setUserID(YsdkCore.this.getContext(), bundle);

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("use_private_classloader", Boolean.TRUE);
                    QbSdk.initTbsSettings(map);
                    QbSdk.initX5Environment(getInstance().getCurrentActivity(), new QbSdk.PreInitCallback() {
                        @Override
                        public void onCoreInitFinished() {

                        }

                        @Override
                        public void onViewInitFinished(boolean arg0) {
                            Logger2.info("YSDK_DOCTOR", "TBS X% init end");
                            // Lets BrowserManager know the X5 view setup has finished.
                            BrowserManager.onX5InitFinished();
                        }
                    });
                    Logger2.info("YSDK_DOCTOR", "TBS X5 init");
                } catch (Exception e) {
                    Logger2.error("TBS init err");
                }
            }
        });
    }

    private void logDebug(String msg) {
        if (isDebugMode()) {
            Logger2.info("YSDK_INIT", msg);
        }
    }

    /**
     * Double-checked locking on a volatile field creates exactly one instance even under
     * concurrent first calls.
     */
    public static YsdkCore getInstance() {
        if (instance == null) {
            synchronized (YsdkCore.class) {
                if (instance == null) {
                    instance = new YsdkCore();
                }
            }
        }
        return instance;
    }

    /**
     * 拉取最新的云端配置信息
     */
    public void refreshCloudSettings() {
        CloudSettings.getInstance().pullCloudSettings(0);
    }

    public Looper getLooper(int threadId) {
        return ThreadManager.getInstance().getLooper(threadId);
    }

    public String getPlatformAppVersion(ePlatform platform) {
        // Returns "" when there is no context or for platforms other than WX, QQ and MyApp, which
        // each map to a fixed package name.
        Context context = getContext();
        if (context == null) {
            return "";
        }
        String packageName = "";
        if (platform == ePlatform.WX) {
            packageName = "com.tencent.mm";
        } else if (platform == ePlatform.QQ) {
            packageName = "com.tencent.mobileqq";
        } else if (platform == ePlatform.MyApp) {
            packageName = "com.tencent.android.qqdownloader";
        } else {
            return "";
        }
        return AppInfoUtils.getVersionName(context, packageName);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info("YSDK_DOCTOR", "onActivityResult");
    }

    public void setApplication(Application application) {
        this.appContext = application;
    }

    public void init(Application application, LoadedPluginInfo pluginInfo) {
        this.appContext = application;
        // AppLifecycleTracker.register ignores repeated calls, so calling init more than once does
        // not add more callbacks.
        AppLifecycleTracker.register(application);
        this.pluginInfo = pluginInfo;
        Logger2.warn("YSDK_PLUGIN", "init信息: com.tencent.ysdk.shell");
    }

    public void handleIntent(Intent intent) {
        if (!initialized) {
            return;
        }
        Logger2.info("YSDK_DOCTOR", "handleIntent");
        // A WX share callback takes priority. The intent reaches LoginManager only when
        // checkWXCallBack returns false.
        if (!ShareManager.getInstance().checkWXCallBack(intent)) {
            Logger2.info("YSDK_LOGIN_CORE", "handleIntent " + (intent == null));
            LoginManager.getInstance().handleIntent(intent);
        } else {
            Logger2.info("YSDK_LOGIN_CORE", "handleIntent wx share");
        }
    }

    public void init(boolean initOnCreate) {
        // JiWanManager and DeviceInfo2 are set up before the activity check. A call that returns
        // early for a null activity runs them again on the next attempt.
        if (this.initialized) {
            Logger2.warn("YSDK_INIT", "ysdk had init");
            return;
        }
        JiWanManager.getInstance().init();
        DeviceInfo2.init(appContext);

        // currentActivity comes from onCreate or onActivityResume, so this needs the lifecycle
        // tracker to have seen an activity first.
        final Activity activeActivity = currentActivity;
        if (activeActivity == null) {
            Logger2.warn("YSDK_DOCTOR", "YSDK init : activity is null");
            return;
        }
        this.initOnCreate = initOnCreate;
        // 初始化 start
        initSdk(activeActivity);
        long tipsStartTime = System.currentTimeMillis();
        TaskManager.getInstance().addTask(new DeviceCheckTask());

        if (isDebugMode()) {
            UsageTips.showDebugTips();
        }
        UsageTips.showTips();
        long tipsEndTime = System.currentTimeMillis();
        logDebug("UserTips : " + (tipsEndTime - tipsStartTime));
        zenvaRioSwitch = ConfigReader.getBoolean("YSDK_ZENVARIO_SWITCH", false) ? 1 : 0;
        Log.d("YSDK", "onCreate end");
    }

    public boolean isMainActivity(Activity activity) {
        // Matches on the fully qualified class name and never matches when no main activity is
        // set.
        if (null == activity || TextUtils.isEmpty(mainActivityName)) {
            return false;
        }
        return activity.getClass().getName().equals(mainActivityName);
    }

    public boolean isDefaultRegChannel(String regChannelId) {
        return ChannelManager.getInstance().isDefaultRegChannel(regChannelId);
    }

    public void loadNativeLibrary(String libName) {
        // The path is built in the app's nativeLibraryDir; System.load throws UnsatisfiedLinkError
        // if the file is not there.
        String libDir = getContext().getApplicationInfo().nativeLibraryDir;
        String soPath = libDir + File.separator + libName;
        Logger2.info("YSDK", "soPath = " + soPath);
        System.load(soPath);
    }

    public void setCloudEnabled(boolean enabled) {
        // The flag is always stored but reaches DeviceInfo2 only after init; initSdk applies it
        // again at the end of init.
        cloudEnabled = enabled;
        if (initialized) {
            DeviceInfo2.setEnabled(enabled);
        }
    }

    public boolean isCurrentActivityAllowed() {
        if (currentActivity == null) {
            return false;
        }
        return isAllowedActivity(currentActivity);
    }

    public boolean isAllowedActivity(Activity activity) {
        // With neither name configured, every activity is allowed. For example, with
        // gameActivityName "a.Game" and mainActivityName empty, only a.Game passes.
        if (TextUtils.isEmpty(gameActivityName) && TextUtils.isEmpty(mainActivityName)) {
            return true;
        }

        if (activity == null) {
            return false;
        }

        String activityName = activity.getClass().getName();
        if (activityName.equals(gameActivityName)) {
            return true;
        }
        if (isMainActivity(activity)) {
            return true;
        }

        return false;
    }

    public boolean isPlatformInstalled(ePlatform platform) {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        String packageName = "";
        if (platform == ePlatform.WX) {
            packageName = "com.tencent.mm";
        } else if (platform == ePlatform.QQ) {
            packageName = "com.tencent.mobileqq";
        } else if (platform == ePlatform.MyApp) {
            packageName = "com.tencent.android.qqdownloader";
        } else {
            return false;
        }
        return AppInfoUtils.isPackageInstalled(context, packageName);
    }

    /**
     * 判断mainActivity是否有效
     */
    public boolean isMainActivityValid() {
        // An empty name is always invalid. Before init, or outside a test domain, any non-empty
        // name is accepted without a lookup.
        if (TextUtils.isEmpty(mainActivityName)) {
            return false;
        }
        // 仅在初始化后且为测试域名时检查主activity是否存在
        if (!initialized || !isTestDomain()) {
            return true;
        }
        try {
            // getActivityInfo throws when no activity with that name is declared in the app
            // package, and that case returns false.
            ActivityInfo mainActivityInfo = appContext.getPackageManager().getActivityInfo(
                    new ComponentName(appContext.getPackageName(), mainActivityName), 0);
            Logger2.info("YSDK", "activityInfo = " + mainActivityInfo.packageName + " , " + mainActivityInfo.name);
        } catch (Exception ex) {
            Logger2.logException("YSDK", ex);
            return false;
        }
        return true;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onCreate(Activity activeActivity) {

        Logger2.info("YSDK_DOCTOR", "onCreate start");
        // Updated on every call, even after the one-time config load has run.
        currentActivity = activeActivity;
        Logger2.info("YSDK", activeActivity.toString());
        if (!createHandled) {
            ConfigReader.load();
            int flags = appContext.getApplicationInfo().flags;
            this.qqAppId = ConfigReader.getString("QQ_APP_ID", "");
            this.wxAppId = ConfigReader.getString("WX_APP_ID", "");
            this.offerId = ConfigReader.getString("OFFER_ID", "");
            this.gameActivityName = ConfigReader.getString("YSDK_ICON_GAME_ACTIVITY", "");
            // Must come after ConfigReader.load, because getServerUrl falls back to the YSDK_URL
            // config value.
            initDebugSettings();
            Logger2.info("YSDK", "YSDK Version:" + getVersionName());
            Logger2.info("YSDK", "YSDK Host Version:" + hostVersion);
            Logger2.info("YSDK", "YSDK TAG:" + getTag());
            Logger2.info("YSDK", "YSDK SO:" + SoInfo.getVersion());
            createHandled = true;
        }
    }

    public void setMainActivity(String activityName) {
        // Logs the previous name before replacing it. An empty value is still stored.
        Logger2.info("YSDK", "mainActivity " + mainActivityName);
        if (TextUtils.isEmpty(activityName)) {
            Logger2.warn("YSDK", "setMainActivity null");
        }
        mainActivityName = activityName;
    }

    public int getZenvaRioSwitch() {
        return zenvaRioSwitch;
    }

    public void onActivityDestroy(Activity activity) {
        if (!initialized) {
            return;
        }
        Logger2.info("YSDK_DOCTOR", "YSDK onDestroy:" + activity.toString());
        IconManager.getInstance().onDestroy(activity);
    }

    public String getPackageName() {
        // A non-empty override wins; otherwise the app context's package name is returned.
        if (!TextUtils.isEmpty(customPackageName)) {
            return customPackageName;
        }
        return YsdkCore.getInstance().getContext().getPackageName();
    }

    public void onActivityPause(Activity activity) {
        // Pause and destroy are ignored before init, unlike resume, which still records the
        // activity.
        if (!initialized) {
            return;
        }
        Logger2.info("YSDK_DOCTOR", "onPause:" + activity.toString());
        LoginManager.getInstance().onPause(activity);
        IconManager.getInstance().onPause(activity);
        BrowserManager.onPause();
    }

    public Context getContext() {
        return appContext;
    }

    public void onActivityResume(Activity activity) {
        // Recorded before the init check so that init(boolean) finds a current activity.
        currentActivity = activity;
        if (!initialized) {
            return;
        }
        Logger2.info("YSDK_DOCTOR", "onResume:" + activity.toString());
        LoginManager.getInstance().onResume(activity);
        IconManager.getInstance().onResume(activity);
        BrowserManager.onResume();
    }

    public String getChannelId() {
        return ChannelManager.getInstance().getChannelId();
    }

    public String getServerUrl() {
        // Cached after the first non-empty result, so later changes to prefs or config are not
        // picked up.
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        Object workServerUrlObj = Prefs.get("key_debug_http_domain", "");
        if (workServerUrlObj instanceof String) {
            serverUrl = (String) workServerUrlObj;
        }
        // The prefs value is kept only when it equals one of the two fixed hosts. Anything else,
        // including an empty value, is replaced by the YSDK_URL config value.
        if (!(serverUrl.equals("https://ysdk.qq.com") ||
                serverUrl.equals("https://ysdktest.qq.com"))) {
            serverUrl = ConfigReader.getString("YSDK_URL", "");
        }

        return serverUrl;
    }

    public SensorType getSensorType() {
        return ChannelManager.getInstance().getSensorType();
    }

    public int getAppVersionCode() {
        return ChannelManager.getInstance().getAppVersionCode();
    }

    public String getAppVersionName() {
        return ChannelManager.getInstance().getAppVersionName();
    }

    public String getMainActivity() {
        return mainActivityName;
    }

    public String getOfferId() {
        return offerId;
    }

    public Context getPluginContext() {
        // Prefers the plugin's context when the plugin info carries one; otherwise falls back to
        // the app context.
        if (null != pluginInfo && null != pluginInfo.mPluginContext) {
            return pluginInfo.mPluginContext;
        }
        return getContext();
    }

    public String getQqAppId() {
        return qqAppId;
    }
    public String getApkChannelId() {
        return ChannelManager.getInstance().getApkChannelId();
    }

    public String getTag() {
        return "Tag_YSDK_1.3.0.11_100";
    }

    public String getVersionName() {
        return "1.8.20";
    }

    public String getWxAppId() {
        return wxAppId;
    }


    public boolean isInitOnCreate() {
        return initOnCreate;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isTestDomain() {
        String serverUrl = getServerUrl();
        // A test domain is any non-empty server URL containing the substring "test".
        return !TextUtils.isEmpty(serverUrl) && serverUrl.contains("test");
    }


}
