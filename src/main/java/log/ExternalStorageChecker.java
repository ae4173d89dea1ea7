/*
 * True only while external storage is mounted with read and write access.
 */
package log;

import android.os.Environment;

public class ExternalStorageChecker {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
