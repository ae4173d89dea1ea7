/*
 * Gathers debug helpers for the SDK. A lazily created singleton owns a ReportManager and a
 * ReportCache built from the plugin context. It exposes calls to upload, flush or clear reports,
 * to set or remove the HTTP domain stored under one Prefs key, to copy text to the clipboard and
 * to build a text summary of app and login data. The WindowManager sits in a static field shared
 * by showDebugWindow and getWindowManager, so whichever runs first decides which activity's
 * service is cached.
 */
package debug;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import zenvario.ZenvaRioTimer;

import login.LoginManager;

import reporting.ReportCache;
import reporting.ReportManager;

import util.thread.ThreadManager;

import util.Prefs;

public class DebugTool {
    private static WindowManager windowManager;
    private static DebugTool instance;

    private ReportManager reportManager;
    private ReportCache reportCache;

    private DebugTool(Context context) {
        reportManager = new ReportManager(context);
        reportCache = new ReportCache(context);
    }

    /**
     * The first caller builds the instance from YsdkCore's plugin context, and every later caller
     * gets that same object back.
     */
    public static DebugTool getInstance() {
        if (null == instance) {
            synchronized (DebugTool.class) {
                if (null == instance) {
                    Context context = YsdkCore.getInstance().getPluginContext();
                    instance = new DebugTool(context);
                }
            }
        }
        return instance;
    }

    public void clearDebugHttpDomain() {
        Prefs.remove("key_debug_http_domain");
    }

    /**
     * Caches this activity's WindowManager, replacing any earlier one. It then schedules
     * reportManager.uploadReports to run on the main thread after 3000 ms.
     */
    public void showDebugWindow(Activity activity) {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        ThreadManager.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                reportManager.uploadReports();
            }
        }, 3000);

    }

    /**
     * Reaches the clipboard service through YsdkCore's current activity, and the text replaces the
     * primary clip.
     */
    public void copyToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) YsdkCore.getInstance().getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    public void flushReports() {
        reportManager.flush();
    }

    /**
     * 获取调试信息内容
     */
    public String getDebugInfo() {
        // Builds one "label: value" line per item, joined by newlines, with the last line having
        // no trailing newline. The openid and pf values come from the record LoginManager holds at
        // call time.
        UserLoginRet ret = getLoginResult();
        String content = "pkgName: " + YsdkCore.getInstance().getPackageName() + "\n" +
                "appid: " + YsdkCore.getInstance().getQqAppId() + "\n" +
                "ysdk_version: " + YsdkCore.getInstance().getVersionName() + "\n" +
                "wx_appkey: "  + YsdkCore.getInstance().getWxAppId() + "\n" +
                "qimei: "  + YSDKApi.getQImei() + "\n" +
                "qimei36: " + YSDKApi.getQImei36() + "\n" +
                "openid: " + ret.open_id + "\n" +
                "pf: " + ret.pf + "\n" +
                "pfkey: " + ret.pf_key + "\n" +
                "防沉迷时长(秒，每5分钟刷新一次)："+ ZenvaRioTimer.getInstance().getValue();
        return content;
    }

    public String getServerUrl() {
        return YsdkCore.getInstance().getServerUrl();
    }

    UserLoginRet getLoginResult(){
        return LoginManager.getInstance().getLoginRecord();

    }

    public WindowManager getWindowManager() {
        // The static cache is filled only when nothing has been stored yet, so after
        // showDebugWindow this returns that activity's manager rather than the current one.
        if (null == windowManager) {
            Activity currentActivity = YsdkCore.getInstance().getCurrentActivity();
            windowManager = (WindowManager)currentActivity.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public void clearReportCache() {
        reportCache.clear();
    }

    /**
     * Uses the same key that clearDebugHttpDomain removes. useTestDomain writes to it too.
     */
    public void useOnlineDomain(){
        Prefs.put("key_debug_http_domain", "https://ysdk.qq.com");
    }
    public void useTestDomain(){
        Prefs.put("key_debug_http_domain", "https://ysdktest.qq.com");
    }
}
