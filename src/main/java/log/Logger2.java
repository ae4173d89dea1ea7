/*
 * Each public method picks one Log priority and a tag (TAG when none is given) and goes through
 * print, the one place the level filter applies. init replaces the level from text, and logIntent
 * checks the level itself so it can skip building messages.
 */
package log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Static SDK logger over android.util.Log. A message is printed when its Log priority is at
 * least the configured level (YSDK_LOG_LEVEL); the default 1 prints everything.
 */
public class Logger2 {
    private static final String TAG = "YSDK";
    /**
     * Compared against Log priorities: for example, level 5 (Log.WARN) lets warn, error, severe
     * and fatal through and drops info and debug.
     */
    private static int level = 1;

    public static void init(Context context, String qqAppId, String logLevel) {
        // trim lets " 4 " parse as 4, and text that is not a number, such as "warn", falls back to
        // 1.
        try {
            level = Integer.parseInt(logLevel.trim());
        } catch (NumberFormatException e) {
            level = 1;
        }
        // Logged after the new level takes effect, so it is dropped when the level is above
        // Log.INFO (4).
        print(Log.INFO, TAG, "log level " + level + ", appid " + qqAppId);
    }

    private static void print(int priority, String tag, String msg) {
        if (priority >= level) {
            // String.valueOf turns a null message into "null" instead of passing null to
            // Log.println.
            Log.println(priority, tag, String.valueOf(msg));
        }
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void log(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void notice(String msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void notice(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    /** Integration hints for the game developer. */
    public static void doctor(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void event(String tag, String event) {
        print(Log.INFO, tag, "event: " + event);
    }

    public static void warn(String msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void error(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void error(String tag, Throwable e) {
        print(Log.ERROR, tag, String.valueOf(e));
    }

    public static void severe(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void fatal(String msg) {
        print(Log.ASSERT, TAG, msg);
    }

    public static void logException(String tag, Throwable e) {
        print(Log.ERROR, tag, Log.getStackTraceString(e));
    }

    /** Prints the intent and each of its extras. */
    public static void logIntent(String tag, Intent intent) {
        // Checked up front so the intent and its extras are not turned into strings when debug
        // output would be dropped.
        if (Log.DEBUG < level) {
            return;
        }
        print(Log.DEBUG, tag, "intent: " + intent);
        // A null intent still prints "intent: null" and skips the extras.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                print(Log.DEBUG, tag, "  " + key + " = " + extras.get(key));
            }
        }
    }
}
