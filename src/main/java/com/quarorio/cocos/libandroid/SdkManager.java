/*
 * Singleton through which the screens and the dialog reach the host app's SdkDelegate, which
 * supplies the Application, the UI thread, the splash, SDK setup, the script bridge and the
 * channel name. init must be called first, since it stores the delegate that every instance
 * method, and SharedPrefsStore's constructor, depends on; it also pre-initializes the analytics
 * library. Agreement to the terms is kept as the string "agree" in shared preferences, and exiting
 * tells analytics before killing the process.
 */
package com.quarorio.cocos.libandroid;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Process;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cutout.CutoutHelper;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * 供给外部使用的SDK管理类，单例模式，外部需要先传入SdkDelegate代理实现
 */
public class SdkManager {
    /**
     * 传入的代理
     */
    private SdkDelegate delegate;
    private static SdkManager instance = null;

    /**
     * 启用刘海屏模式
     * @param window 要应用刘海屏模式的窗口
     */
    public static void enableCutoutMode(Window window) {
        // Below API 28 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= 28) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams params = window.getAttributes();
            CutoutHelper.setCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            // The modified attributes take effect only once they are written back to the window.
            window.setAttributes(params);
        }
    }

    private SdkManager() {
    }

    /**
     * Created lazily on the first call; the instance has no delegate until init runs.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * 通知统计进程即将结束
     */
    private void killProcess() {
        // Statistics are told first, then the process ends.
        MobclickAgent.onKillProcess(delegate.getApplication());
        Process.killProcess(Process.myPid());
    }

    /**
     * 退出app
     */
    public void exitApp() {
        delegate.runOnUiThread(this::killProcess);
    }

    /**
     * 设置代理并预初始化统计
     * @param delegate sdk Delegate
     */
    public void init(SdkDelegate delegate) {
        this.delegate = delegate;
        Application application = getApplication();
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(application, application.getResources().getString(StringRes.appKey), application.getResources().getString(StringRes.channelName));
    }

    /**
     * 获得Application对象
     * @return Application对象
     */
    public Application getApplication() {
        return delegate.getApplication();
    }

    /**
     * 是否已经同意过隐私协议
     * @return true已经同意，false未同意
     */
    public boolean isAgreed() {
        // A missing key yields the empty default, so anything but the exact value written by
        // setAgreed counts as not agreed.
        return SharedPrefsStore.getInstance().getString(SharedPrefsStore.AGREE_KEY, "").equals("agree");
    }

    /**
     * 获取与脚本进行交互的接口
     * @return JS交互接口
     */
    public ScriptBridge getBridge() {
        return delegate.getBridge();
    }

    /**
     * 通知代理初始化SDK
     */
    public void prepare() {
        delegate.initSdk();
    }

    /**
     * 播放初始开屏
     * @param runnable 开屏结束后的回调
     */
    public void playSplash(Activity activity, ViewGroup splashContainer, Runnable runnable) {
        // The runnable is run at once on the calling thread; the finish callback is handed to the
        // delegate unchanged.
        Runnable r = delegate.createSplashRunnable(activity, splashContainer,
                runnable);
        r.run();
    }

    /**
     * 获取共享偏好的名称，取自代理的渠道名
     * @return 共享偏好的名称
     */
    public String getPrefsName() {
        // The channel name doubles as the preferences file name, so each channel keeps its own
        // agreement record.
        return delegate.getChannel();
    }

    /**
     * 储存已同意的信息
     */
    public void setAgreed() {
        SharedPrefsStore.getInstance().putString(SharedPrefsStore.AGREE_KEY, "agree");
    }
}
