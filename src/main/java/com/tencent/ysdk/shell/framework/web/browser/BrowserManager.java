package com.tencent.ysdk.shell.framework.web.browser;

import log.Logger2;

/**
 * Lifecycle hooks of the SDK's web pages, called by YsdkCore. No page stays open across the
 * game's activity lifecycle, so the hooks only record what happened.
 */
public class BrowserManager {
    private static volatile boolean x5Ready = false;

    private BrowserManager() {
    }

    /** Called once the X5 web-view core has finished loading. */
    public static void onX5InitFinished() {
        x5Ready = true;
        Logger2.info("YSDK_BROWSER", "x5 init finished");
    }

    public static void onPause() {
        Logger2.info("YSDK_BROWSER", "onPause, x5Ready:" + x5Ready);
    }

    public static void onResume() {
        Logger2.info("YSDK_BROWSER", "onResume, x5Ready:" + x5Ready);
    }
}
