/*
 * Checks runtime permissions with checkCallingOrSelfPermission. A check passes only if every
 * requested permission is granted. The storage check skips the lookup on newer Android versions.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class PermissionUtils {

    public static boolean hasPhonePermission(Context context){
        return hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // A null or empty array gives false. So does any empty entry, and the first denied
        // permission stops the loop.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if(TextUtils.isEmpty(permission)){
                return false;
            }

            if(context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }

        return true;
    }

    public static boolean hasStoragePermission(Context context) {
        if (context == null) {
            return false;
        }

        // From Android Q (API 29) on, storage is reported as granted without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }

        return hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
