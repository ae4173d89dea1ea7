/*
 * Checks that ConfigReader gives the started game's config-file values, returns the caller's
 * default for absent or blank keys, and trims a value before parsing it as a boolean. Blank and
 * padded values are put by reflection into the static config Properties and taken out again
 * afterwards.
 */
package com.tencent.ysdk.shell.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.shell.framework.SdkTestBase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Properties;

public class ConfigReaderTest extends SdkTestBase {

    @Test
    public void fileValuesWinAndMissingOrBlankKeysGiveTheDefault() throws Exception {
        startGame();
        assertEquals("1101234567", ConfigReader.getString("QQ_APP_ID", "x"));
        // The file's false wins over the default true, so the default alone can't pass this check.
        assertFalse(ConfigReader.getBoolean("YSDK_DEBUG", true));
        assertTrue(ConfigReader.getBoolean("YSDK_ICON_SWITCH", false));
        assertEquals("x", ConfigReader.getString("NO_SUCH_KEY", "x"));
        assertTrue(ConfigReader.getBoolean("NO_SUCH_KEY", true));

        Field field = ConfigReader.class.getDeclaredField("config");
        field.setAccessible(true);
        Properties config = (Properties) field.get(null);
        // Two spaces count as no value, so both getters below fall back to their defaults.
        config.setProperty("TEST_BLANK", "  ");
        config.setProperty("TEST_PADDED", " true ");
        try {
            assertEquals("x", ConfigReader.getString("TEST_BLANK", "x"));
            assertTrue(ConfigReader.getBoolean("TEST_BLANK", true));
            // Passes only if the value is trimmed first: " true " gives true, not the default
            // false.
            assertTrue(ConfigReader.getBoolean("TEST_PADDED", false));
        } finally {
            // Later tests read the same static Properties, so the planted keys must not stay.
            config.remove("TEST_BLANK");
            config.remove("TEST_PADDED");
        }
    }
}
