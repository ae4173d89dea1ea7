/*
 * Returns the PackageInfo for a package name, looked up with flags 0, or null for a null or empty
 * name or when the lookup throws.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageInfoUtils {


    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo result = null;
        if (packageName == null || packageName.isEmpty()) {
            return result;
        }
        try {
            result = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
