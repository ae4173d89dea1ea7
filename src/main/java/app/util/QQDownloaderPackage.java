/*
 * Looks up the PackageInfo of one fixed downloader package through the YsdkCore context, and
 * caches the first successful result in a static field.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.util.PackageInfoUtil;

public class QQDownloaderPackage {

    /**
     * Only a non-null result is cached. A missing package returns null and is looked up again next
     * call, while a cached result hides any later update or uninstall.
     */
    private static PackageInfo cachedPackageInfo = null;

    private static final String QQ_DOWNLOADER_PKG_NAME = "com.tencent.android.qqdownloader";


    public static PackageInfo getQQDownloaderInfo() {
        if (cachedPackageInfo != null) {
            return cachedPackageInfo;
        } else {
            Context context = YsdkCore.getInstance().getContext();
            PackageManager pm = PackageInfoUtil.getPackageManager(context);
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(QQ_DOWNLOADER_PKG_NAME, 0);
                cachedPackageInfo = packageInfo;
                return cachedPackageInfo;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }
}
