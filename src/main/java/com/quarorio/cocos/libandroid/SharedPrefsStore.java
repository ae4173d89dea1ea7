/*
 * Lazily created wrapper around one private SharedPreferences file named after the channel, used
 * to store string values such as the agreement flag.
 */
package com.quarorio.cocos.libandroid;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore {
    /**
     * 单例模式
     */
    private static SharedPrefsStore instance = null;
    /**
     * 储存用共享偏好
     */
    private SharedPreferences prefs;

    /**
     * 记录已同意的关键词
     */
    public static String AGREE_KEY = "__LIBAND__agree_protocol";

    private SharedPrefsStore() {
        // The file is opened through SdkManager, so SdkManager.init must already have run; the
        // file name is fixed by the first call.
        prefs = SdkManager.getInstance().getApplication().getSharedPreferences(SdkManager.getInstance().getPrefsName(), Context.MODE_PRIVATE);
    }

    public static SharedPrefsStore getInstance() {
        if (instance == null) {
            instance = new SharedPrefsStore();
        }
        return instance;
    }

    /**
     * 提供获取字符串的接口
     * @param key 字符串key
     * @param def 没有设置会获得的默认值
     * @return 储存的字符串或默认值
     */
    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * 提供设置字符串的接口
     * @param key 字符串key
     * @param value 字符串value
     */
    public void putString(String key, String value) {
        // apply writes to disk in the background while the new value can be read at once.
        prefs.edit().putString(key, value).apply();
    }
}
