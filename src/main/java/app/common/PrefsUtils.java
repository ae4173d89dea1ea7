package app.common;

import android.content.SharedPreferences;

/**
 * String access to a SharedPreferences file the caller picks (util.Prefs works on the SDK's own
 * file).
 */
public class PrefsUtils {

    public static String getString(SharedPreferences prefs, String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
