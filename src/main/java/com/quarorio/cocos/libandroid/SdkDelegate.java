package com.quarorio.cocos.libandroid;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

public interface SdkDelegate {
    /**
     * 在ui线程执行
     * @param runnable 要执行的任务
     */
    void runOnUiThread(Runnable runnable);

    /**
     * 创建播放初始闪屏的任务
     * @return 运行后应进行播放
     */
    Runnable createSplashRunnable(Activity activity, ViewGroup container, Runnable onFinishCallback);

    /**
     * 初始化SDK
     */
    void initSdk();

    /**
     * 实现ScriptBridge接口供JS使用
     * @return ScriptBridge
     */
    ScriptBridge getBridge();

    /**
     * Needed from init onward, because preferences, statistics and resource strings all come from
     * this Application.
     */
    Application getApplication();

    /**
     * 获取channelName
     * @return channelName的字符串值
     */
    String getChannel();
}
