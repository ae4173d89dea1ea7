package com.tencent.ysdk.libware.file;

import log.Logger2;

/**
 * Short-named logger used by the API layer; prints through Logger2 and its level.
 */
public class Logger {

    public static void d(String msg) {
        Logger2.debug(msg);
    }

    public static void d(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger2.warn(tag, msg);
    }

    public static void e(String msg) {
        Logger2.error(msg);
    }

    public static void e(String tag, String msg) {
        Logger2.error(tag, msg);
    }

    public static void e(String tag, Throwable e) {
        Logger2.logException(tag, e);
    }
}
