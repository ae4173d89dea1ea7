/*
 * Static helpers that read package name, label, version code, version name and install state from
 * PackageManager. Failures are swallowed and replaced by defaults: 0, an empty string, or false.
 * Only the current package name is cached, in a static field.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppInfoUtils {

    /**
     * An empty value means the name has not been read yet.
     */
    private static String sCacheCurrentPackageName = "";

    /**
     * Returns 0 when the manager is null, the info is null, or the lookup throws.
     */
    public static int getVersionCode(Context context, String packageName){
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            if (manager != null) {
                info = manager.getPackageInfo(packageName, 0);
            }
            if (info == null) {
                return 0;
            }
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getAppName(Context context) {
        String name = "";
        try {
            // Loads the label of the calling app. Any Throwable leaves the name as an empty
            // string.
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
        } catch (Throwable e) {
        }
        return name;
    }


    public static String getCurrentVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }



    public static String getVersionName(Context context, String packageName) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            if (manager != null) {
                info = manager.getPackageInfo(packageName, 0);
            }
            if (info != null) {
                // versionName is returned as stored, and the platform allows it to be null.
                return info.versionName;
            }
        } catch (Exception e) {

        }
        return "";
    }

    public static String getCurrentPackageName(Context context) {
        // The first non-empty name is kept for the process. Later calls return it whatever context
        // they pass, and an empty result is re-queried each time.
        if (!TextUtils.isEmpty(sCacheCurrentPackageName)) {
            return sCacheCurrentPackageName;
        }
        sCacheCurrentPackageName = context.getPackageName();
        return sCacheCurrentPackageName;
    }

    /**
     * Any exception, including a missing package, yields false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean result = false;
        try {
            PackageInfo appInfo = null;
            appInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (appInfo != null) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

}
