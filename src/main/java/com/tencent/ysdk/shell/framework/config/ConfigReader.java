/*
 * Reads the game's asset config files into one static Properties that every getter shares. Each
 * read adds to that table and overwrites keys it already holds, so loadTestConfig() must run after
 * load() for the test values to win.
 */
package com.tencent.ysdk.shell.framework.config;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import log.Logger2;

/**
 * The game's assets/ysdkconf.ini, read as java.util.Properties. A missing or empty key gives
 * the caller's default; values are trimmed.
 */
public class ConfigReader {
    private static final String CONFIG_FILE = "ysdkconf.ini";
    /** Read on a test domain; its keys override those of CONFIG_FILE. */
    private static final String TEST_CONFIG_FILE = "ysdkconf_test.ini";
    private static final Properties config = new Properties();

    public static void load() {
        readAsset(CONFIG_FILE);
    }

    public static void loadTestConfig() {
        readAsset(TEST_CONFIG_FILE);
    }

    /**
     * A missing or unreadable asset is only logged, and the keys read so far stay as they are.
     */
    private static void readAsset(String fileName) {
        try (InputStream is = YsdkCore.getInstance().getContext().getAssets().open(fileName)) {
            config.load(is);
        } catch (IOException e) {
            Logger2.warn("YSDK_CONFIG", "cannot read " + fileName + ": " + e.getMessage());
        }
    }

    public static String getString(String key, String defValue) {
        String value = config.getProperty(key);
        if (value == null || value.trim().length() == 0) {
            return defValue;
        }
        // Properties keeps trailing spaces, so "debug = true  " only becomes "true" here.
        return value.trim();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        // Any text but "true" in any letter case reads as false, for example "yes" or "1"; only a
        // missing or blank key gives defValue.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public static void printAllConfig() {
        for (String key : config.stringPropertyNames()) {
            Logger2.info("YSDK_CONFIG", key + " = " + config.getProperty(key));
        }
    }
}
