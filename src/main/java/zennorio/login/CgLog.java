/*
 * Thin wrappers that log under the YSDK_CG tag at info, error or warn level and drop a null or
 * empty message instead of logging it.
 */
package zennorio.login;

import android.text.TextUtils;

import log.Logger2;

public class CgLog {
    public static void info(String logMsg) {
        if (!TextUtils.isEmpty(logMsg)) {
            Logger2.info("YSDK_CG", logMsg);
        }
    }

    public static void error(String logMsg) {
        if (!TextUtils.isEmpty(logMsg)) {
            Logger2.error("YSDK_CG", logMsg);
        }
    }

    public static void warn(String logMsg) {
        if (!TextUtils.isEmpty(logMsg)) {
            Logger2.warn("YSDK_CG", logMsg);
        }
    }
}
