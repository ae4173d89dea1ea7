package com.tencent.ysdk.shell.framework.push;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.stat.StatReporter;

/**
 * Stat events of pushed messages. source names the kind of message: "2" pop-up, "3" H5, "4" tips.
 */
public class ActionReporter {

    /** url with the query parameters pushId and businessId added; an empty url stays as it is. */
    public static String buildUrl(String url, String msgId, String businessId) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("pushId", msgId == null ? "" : msgId)
                .appendQueryParameter("businessId", businessId == null ? "" : businessId)
                .build().toString();
    }

    /** A user action on a message (actionType as the view defines it). Sent at once. */
    public static void reportAction(String url, int actionType, String source) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        params.put("action_type", String.valueOf(actionType));
        params.put("source", source);
        StatReporter.reportEvent("YSDK_Push_Action", 0, "", params, System.currentTimeMillis(), true);
    }

    /** A message shown, or its picture loaded, taking durationMs. */
    public static void report(long durationMs, String url, String source, boolean realTime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        params.put("source", source);
        params.put("duration", String.valueOf(durationMs));
        StatReporter.reportEvent("YSDK_Push_Show", 0, "", params, System.currentTimeMillis(), realTime);
    }

    public static void report(long durationMs, String url, String source) {
        report(durationMs, url, source, false);
    }
}
