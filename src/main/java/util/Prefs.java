package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Typed key/value store over the SDK's SharedPreferences file. Values keep the type they were
 * put with.
 */
public class Prefs {
    private static final String FILE_NAME = "sdk_prefs";

    private static SharedPreferences prefs() {
        return YsdkCore.getInstance().getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, of whatever type it was put with, or defValue when absent. */
    public static Object get(String key, Object defValue) {
        Object value = prefs().getAll().get(key);
        return value != null ? value : defValue;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
