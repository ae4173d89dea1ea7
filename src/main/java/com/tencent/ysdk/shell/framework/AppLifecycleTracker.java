/*
 * Tracks activity lifecycle callbacks to work out whether the app is in the foreground, to keep a
 * session id, and to report cold and warm launches, and passes activity events on to YsdkCore.
 * register installs one callbacks instance and copies the MAIN_ACTIVITY manifest value into
 * YsdkCore. onActivityStarted and onActivityStopped keep a count of started activities: moving
 * from zero to one calls onAppForeground, and dropping back to zero calls onAppBackground. The
 * first onActivityCreated hands its activity to YsdkCore.onCreate and queues the cold-launch
 * report on DelayReportQueue, which YsdkCore's init flushes later. All state is static, so every
 * instance shares it.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.task.TaskManager;

import zenvario.ZenvaRioTimer;
import app.user.DeviceCheckTask;
import com.tencent.ysdk.shell.framework.tips.UsageTips;
import app.intent.IntentHelper;
import log.Logger2;
import app.report.DelayReportQueue;
import app.stat.EventType;
import app.stat.StatParamBuilder;
import app.stat.StatReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; zero means no
     * activity is visible.
     */
    private static int startedActivityCount = 0;
    private static boolean inForeground = false;
    /**
     * Stays 0 until the first background transition after init, which makes the first foreground's
     * elapsed time huge.
     */
    private static long lastBackgroundTime = 0;

    /**
     * Stays empty until the first warm launch assigns an id.
     */
    private static String currentSessionId = "";
    private static String previousSessionId = "";
    private static long sessionStartTime = 0;
    /**
     * Set by the queued cold-launch report or by the first qualifying foreground. Once it is true,
     * later returns after 60 seconds or more count as warm launches.
     */
    private static boolean coldLaunchReported = false;

    private static boolean callbacksRegistered = false;
    private static boolean firstActivityCreated = false;

    public static String getPreviousSessionId() {
        return previousSessionId;
    }

    public static String getSessionId() {
        return currentSessionId;
    }

    public static String getSessionStartTime() {
        return String.valueOf(sessionStartTime);
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public static void register(Application application) {
        Logger2.info("YSDK_INIT", "YSDK register");
        // Repeat calls return here, so only one callbacks object is ever registered. This includes
        // the call from YsdkCore.init(Application, ...).
        if (callbacksRegistered) {
            return;
        }
        // 跟生命周期相关的
        application.registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        callbacksRegistered = true;
        // 获取主activity，并设置application
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // Metadata lookup failures, or a missing metaData bundle, are caught below. In that
            // case YsdkCore keeps no application or main activity from this path.
            String mainActivity = bundle.getString("MAIN_ACTIVITY");
            YsdkCore ysdkCore = YsdkCore.getInstance();
            ysdkCore.setApplication(application);
            ysdkCore.setMainActivity(mainActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onAppBackground() {
        if (!YsdkCore.getInstance().isInitialized()) {
            return;
        }
        // Records the time only when init has run, so backgrounding before init keeps
        // lastBackgroundTime at 0.
        lastBackgroundTime = System.currentTimeMillis();
        ZenvaRioTimer.getInstance().pause();
        TaskManager.getInstance().removeTask("YSDKDuration");
        Logger2.notice("YSDK_INIT", "应用进入后台");
    }

    void onAppForeground() {
        if (!YsdkCore.getInstance().isInitialized()) {
            return;
        }
        ZenvaRioTimer.getInstance().resume();
        long currentTime = System.currentTimeMillis();
        long backgroundDuration = currentTime - lastBackgroundTime;
        // A new session needs at least 60,000 ms in the background. For example, going to the
        // background at t=1,000,000 and returning at t=1,030,000 gives 30,000, so the session is
        // kept.
        if (backgroundDuration >= 60 * 1000) {
            Map<String, String> extraData = new HashMap<>();
            // The first foreground after init (lastBackgroundTime still 0) is the cold start's own,
            // as is one before the queued cold-launch report has run: neither is reported as warm.
            if (!coldLaunchReported || lastBackgroundTime == 0) {
                // Setting the flag here means the next return after 60 seconds or more is reported
                // as warm even if the queued cold report has not run yet.
                coldLaunchReported = true;
            } else {
                extraData.put("launchType", "warm");
                // The stat sequence restarts before the warm launch event, and then the session id
                // rotates. The old id stays available through getPreviousSessionId.
                StatParamBuilder.resetSequence();
                StatReporter.reportTypedEvent("YSDK_System_Launch", 0, "app launch", extraData, currentTime, true, EventType.Media, "");
                previousSessionId = currentSessionId;
                currentSessionId = UUID.randomUUID().toString().replace("-", "");
                sessionStartTime = currentTime;
            }
        }
        // Queued on every foreground transition after init, not only when a new session starts.
        TaskManager.getInstance().addTask(new DeviceCheckTask());
        Logger2.notice("YSDK_INIT", "应用回到前台");
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Only the first created activity is used for YsdkCore setup. Since handleIntent returns
        // early until init has run, that first intent is dropped if init has not happened yet.
        if (!firstActivityCreated) {
            firstActivityCreated = true;
            YsdkCore.getInstance().onCreate(activity);
            YsdkCore.getInstance().handleIntent(activity.getIntent());

            // The report waits in DelayReportQueue until YsdkCore's initSdk flushes it, so the
            // cold launch is sent only after init.
            DelayReportQueue.getInstance().enqueue(new DelayReport(new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    Map<String, String> extraData = new HashMap<>();
                    extraData.put("launchType", "cold");
                    coldLaunchReported = true;
                    StatReporter.reportTypedEvent("YSDK_System_Launch", 0, "app launch", extraData, currentTime, true, EventType.Media, "");
                    YSDKInitProvider.reportStatList();
                }
            }));
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (!YsdkCore.getInstance().isAllowedActivity(activity)) {
            return;
        }
        YsdkCore.getInstance().onActivityDestroy(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (!YsdkCore.getInstance().isAllowedActivity(activity)) {
            return;
        }
        YsdkCore.getInstance().onActivityPause(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // These warnings repeat on every resume while no main activity name is set, whether or not
        // init has run.
        if (TextUtils.isEmpty(YsdkCore.getInstance().getMainActivity())) {
            UsageTips.showNotInitTips("1、请检查AndroidManifest.xml文件中是否配置了MAIN_ACTIVITY属性");
            UsageTips.showNotInitTips("2、如果AndroidManifest.xml配置无效，可手动在Application的onCreate()中调用YSDKApi.setMainActivity()接口设置游戏的MainActivity");
            Logger2.warn("YSDK_INIT", "请检查AndroidManifest.xml文件中是否配置了MAIN_ACTIVITY属性,MAIN_ACTIVITY的值应为");
        } else if (!YsdkCore.getInstance().isMainActivityValid()) {
            UsageTips.showNotInitTips("请检查设置的MAIN_ACTIVITY:" + YsdkCore.getInstance().getMainActivity() + " 是否是项目中的activity");
        }
        // Called before the init check because YsdkCore records the resumed activity even before
        // init, and init(boolean) needs that activity.
        YsdkCore.getInstance().onActivityResume(activity);
        if (!YsdkCore.getInstance().isInitialized()) {
            return;
        }
        if (!YsdkCore.getInstance().isAllowedActivity(activity)) {
            return;
        }
        Logger2.info("FloatingWindowManager", "onActivityResumed " + activity.toString());
        // The floating window is only handled for allowed activities, and only once init has run.
        FloatingWindowManager.getInstance().onResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivityCount++;
        // Every started activity's intent is parsed, not only the first one's.
        IntentHelper.parse(activity.getIntent());
        if (startedActivityCount > 0) {
            // inForeground is true while at least one activity is started, so only the first start
            // after a full background triggers onAppForeground.
            if (!inForeground) {
                onAppForeground();
            }
            inForeground = true;
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivityCount--;
        // Background begins only when the last started activity stops. Switching between the app's
        // own activities keeps the count above zero.
        if (startedActivityCount == 0) {
            inForeground = false;
            onAppBackground();
        }
    }
}
