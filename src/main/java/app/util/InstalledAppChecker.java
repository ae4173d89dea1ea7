/*
 * Reports whether a few fixed packages are installed, as the strings "1" or "0". Results are
 * memoized per package in a static map. The Context comes from YsdkCore, and the PackageManager
 * from PackageInfoUtil.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.util.PackageInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class InstalledAppChecker {

    private static final String MTT_PACKAGE_NAME = "com.tencent.mtt";

    private static String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    private static String QQLIVE_PACKAGE_NAME = "com.tencent.qqlive";

    private static final String QQDOWNLOADER_PACKAGE_NAME = "com.tencent.android.qqdownloader";

    /**
     * Entries are never removed, so an install or uninstall after the first check is not seen.
     */
    private static final Map<String, String> installedCache = new HashMap<>();

    public static String getMttInstalled() {
        return checkInstalled(MTT_PACKAGE_NAME);
    }

    public static String checkInstalled(String packageName) {
        String installed = "0";
        // A null or empty name returns "0" without a lookup and without caching.
        if (TextUtils.isEmpty(packageName)) {
            return installed;
        }
        if (installedCache.containsKey(packageName)) {
            return installedCache.get(packageName);
        }

        Context context = YsdkCore.getInstance().getContext();
        PackageManager pm = PackageInfoUtil.getPackageManager(context);
        PackageInfo packageInfo;

        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installed = "1";
            }
            // Only lookups that did not throw are cached. A missing package returns "0" uncached,
            // so it is queried again on every call.
            installedCache.put(packageName, installed);
        } catch (PackageManager.NameNotFoundException e) {
            return installed;
        }

        return installed;
    }


    public static String getQQInstalled() {
        return checkInstalled(QQ_PACKAGE_NAME);
    }

    public static String getQQLiveInstalled() {
        return checkInstalled(QQLIVE_PACKAGE_NAME);
    }

    public static String getQQDownloaderInstalled() {
        return checkInstalled(QQDOWNLOADER_PACKAGE_NAME);
    }
}
