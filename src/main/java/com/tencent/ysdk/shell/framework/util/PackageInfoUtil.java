/*
 * Thin wrappers over a Context's package name and PackageManager, used to look up an activity's
 * manifest entry.
 */
package com.tencent.ysdk.shell.framework.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * Package-manager lookups for the host app.
 */
public class PackageInfoUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }

    /**
     * Throws NameNotFoundException when no such component is declared; with flags 0 the result
     * carries no metaData.
     */
    public static ActivityInfo getActivityInfo(Context context, String packageName, String className)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
    }
}
