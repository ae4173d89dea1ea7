package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.LocalBackend;
import login.LoginManager;
import modules.ModuleManager;

/**
 * Starts the SDK as the example's host does: the shell Application hands the plug-in to
 * YSDKInnerApi.init(app, pluginInfo); the game activity (the manifest's MAIN_ACTIVITY) calls
 * YSDKInnerApi.init() and sets a UserListener. The local backend listens on the port that ysdkconf.ini names. The SDK's
 * process-wide singletons are dropped before each test's Application starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestBase.ShellApp.class)
public abstract class SdkTestBase {
    protected static LocalBackend backend;

    private static final String[] SINGLETONS = {
            "com.tencent.ysdk.shell.framework.YsdkCore", "com.tencent.ysdk.shell.framework.ChannelManager",
            "com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager",
            "com.tencent.ysdk.shell.framework.task.TaskManager", "login.LoginManager", "zenvario.ZenvaRioTimer",
            "app.report.DelayReportQueue", "app.ad.AdManager", "app.cloud.CloudSettings", "app.cloud.LoginCloudSync",
            "settings.CloudSettingsStore", "app.pritedor.PriteDorUserManager", "report.ReportDatabase",
            "debug.DebugTool", "app.stat.StatManager", "ysdk.bugly.BuglyApi", "app.qqlogin.QqLoginManager",
            "qquser.QQUserDbHelper", "ysdk.guest.GuestUserDatabase", "app.pipe.PipeConnection",
            "util.thread.ThreadManager", "com.tencent.ysdk.shell.framework.network.RequestManager",
            "app.pay.PayApi", "broadcast.LocalBroadcaster", "msgbox.MsgBoxProxy", "app.wxlogin.WxLoginProxy",
            "user.WxUserDbHelper", "app.share.ShareManager",
            "com.tencent.ysdk.shell.framework.web.browser.image.viewer.ImageViewerLauncher",
            "app.icon.BubbleManager", "icon.IconManager", "iconconfig.IconConfig", "app.belvenix.BelveNixManager"};

    /** The example's plug-in shell, after the singletons of the previous test are dropped. */
    public static class ShellApp extends PluginShellExample.ShellApplication {
        @Override
        public void onCreate() {
            resetSdk();
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new LocalBackend();
            backend.start(18080);
        }
    }

    private static void resetSdk() {
        try {
            // The previous SDK's threads end, and the work they are running finishes first, so neither
            // it nor work still queued runs against this one.
            Field threads = util.thread.ThreadManager.class.getDeclaredField("instance");
            threads.setAccessible(true);
            Object previous = threads.get(null);
            for (Field f : util.thread.ThreadManager.class.getDeclaredFields()) {
                if (previous != null && f.getType() == android.os.HandlerThread.class) {
                    f.setAccessible(true);
                    android.os.HandlerThread thread = (android.os.HandlerThread) f.get(previous);
                    if (thread != null) {
                        thread.quit();
                        thread.join(5000);
                    }
                }
            }
            for (String name : SINGLETONS) {
                setStatic(Class.forName(name), "instance", null);
            }
            setStatic(guest.GuestLogin.class, "instance", null);
            login.LoginManager.getListeners().clear();
            // Registered modules of the previous test's SDK would answer lookups made before init.
            Field registry = ModuleManager.class.getDeclaredField("modules");
            registry.setAccessible(true);
            ((Map<?, ?>) registry.get(ModuleManager.getInstance())).clear();
            Class<?> tracker = Class.forName("com.tencent.ysdk.shell.framework.AppLifecycleTracker");
            for (Field f : tracker.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    Object value = t == String.class ? "" : t == boolean.class ? (Object) false
                            : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null;
                    f.set(null, value);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void setStatic(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The game's main activity, created, started and resumed: the SDK is initialised by then. */
    protected ActivityController<PluginShellExample.GameActivity> startGame() {
        return Robolectric.buildActivity(PluginShellExample.GameActivity.class).setup();
    }

    /** The game's next start in the same install (stored records stay): the shell starts the plug-in afresh. */
    protected ActivityController<PluginShellExample.GameActivity> restartGame(
            ActivityController<PluginShellExample.GameActivity> game) {
        game.pause().stop().destroy();
        Application app = RuntimeEnvironment.getApplication();
        ((List<?>) ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")).clear();
        app.onCreate();
        return startGame();
    }

    /** Logs the player in as a guest, as the game does, and returns the result once the game has it. */
    protected static UserLoginRet loginAsGuest() {
        return login(ePlatform.Guest, () -> { });
    }

    /** Puts the QQ app on the device, which the QQ login SDK's stand-in then plays. */
    protected static void installQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "9.0.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
    }

    /** Puts the WeChat app on the device, which the WeChat SDK's stand-in then plays. */
    protected static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** Installs the QQ app and logs the player in through it, as the game does (the player agrees in QQ). */
    protected static UserLoginRet loginAsQq(Activity game) {
        installQq();
        return login(ePlatform.QQ, () -> shadowOf(game).receiveResult(
                shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()));
    }

    /** Asks for a login, lets answer play the platform's app, and returns the result once the game has it. */
    private static UserLoginRet login(ePlatform platform, Runnable answer) {
        List<UserLoginRet> results = new CopyOnWriteArrayList<>();
        LoginManager.addLoginListener(ret -> {
            if (ret.platform == platform.val()) {
                results.add(ret);
            }
        });
        YSDKInnerApi.login(platform);
        shadowOf(Looper.getMainLooper()).idle();
        answer.run();
        assertTrue(await(() -> !results.isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(0);
    }

    /** What the game's UserListener was told, once listenAsGame has set it. */
    protected final List<UserLoginRet> logins = new CopyOnWriteArrayList<>();
    protected final List<WakeupRet> wakeups = new CopyOnWriteArrayList<>();
    protected final List<UserRelationRet> relations = new CopyOnWriteArrayList<>();

    /** The game sets its UserListener, as the example's game does after init. */
    protected void listenAsGame() {
        YSDKInnerApi.setUserListener(new UserListener() {
            public void OnLoginNotify(UserLoginRet ret) {
                logins.add(ret);
            }

            public void OnWakeupNotify(WakeupRet ret) {
                wakeups.add(ret);
            }

            public void OnRelationNotify(UserRelationRet ret) {
                relations.add(ret);
            }
        });
    }

    /** The QQ minibox host's provider: its login parameters put the SDK in JiWan mode. */
    public static class MiniboxProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle params = new Bundle();
            params.putBoolean("keep_login_status", true);
            params.putString("user_id", "10001");
            return params;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The QQ minibox host answers the SDK's start from now on, which puts it in JiWan mode. */
    protected static void enterJiWanMode() {
        Robolectric.setupContentProvider(MiniboxProvider.class, "com.tencent.mobileqq.minibox_provider");
    }

    /** Runs the main looper until the condition holds, up to 10 s (network answers come from other threads). */
    protected static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static int pageCalls;

    /** The web view of a page the SDK opened (its WebBrowser dialog). */
    protected static WebView pageOf(Dialog browser) {
        return (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The URL of the page the SDK's browser opened last. */
    protected static String openedPage() {
        return shadowOf(pageOf(ShadowDialog.getLatestDialog())).getLastLoadedUrl();
    }

    /** The page calls the SDK through its JS bridge (call: "name?params") and gets the bridge's answer. */
    protected static JSONObject callFromPage(WebView page, String call) throws JSONException {
        int cbid = ++pageCalls;
        String[] parts = call.split("\\?", 2);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://" + parts[0] + "/" + cbid
                + "?" + (parts.length > 1 ? parts[1] + "&" : "") + "jsb_name=answer"));
        assertTrue(await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"cbid\":" + cbid + ",")));
        String script = shadowOf(page).getLastEvaluatedJavascript();
        return new JSONObject(script.substring(script.indexOf("answer(") + 7, script.length() - 1));
    }

    @After
    public void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
