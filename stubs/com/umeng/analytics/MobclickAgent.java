/*
 * Stand-in for the statistics library's agent (no registry here serves it). It keeps the notice
 * that the process is about to end and logs it.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {
    public static int killNotices;

    public static void onKillProcess(Context context) {
        killNotices++;
        UMConfigure.log("onKillProcess " + context.getPackageName());
    }
}
