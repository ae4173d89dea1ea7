package com.tencent.ysdk.shell.framework.push.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowser;

import java.util.Map;

import log.Logger2;

/**
 * Runs the URL of a pushed message or ad: http(s) pages open in the SDK's WebBrowser, any other
 * URL (an app scheme) goes to the app that handles it.
 */
public class PushActionHandler {
    private static final String TAG = "YSDK_PUSH";

    /** source tells who asked: 2 ad, 4 pop-up, 8 tips or H5 message. */
    public static void handleAction(Context context, String url, int source) {
        open(context, url, context instanceof Activity ? (Activity) context : null, source, null, null);
    }

    /**
     * activity hosts the page; null means the current activity. params (may be null) are only
     * logged. The listener (may be null) follows the page's WebBrowser dialog.
     */
    public static void open(Context context, final String url, Activity activity, int source, Map params,
                            final WebBrowser.Listener listener) {
        Logger2.info(TAG, "open " + url + ", source " + source + ", params " + params);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            final Activity host = activity != null ? activity : YsdkCore.getInstance().getCurrentActivity();
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new WebBrowser(host, url, listener).show();
                }
            });
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.warn(TAG, "no app for " + url);
        }
    }
}
