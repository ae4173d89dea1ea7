package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import app.ad.AdManager;
import modules.ModuleManager;

public class StartTest extends SdkTestBase {

    private boolean backendGot(String eventCode) {
        for (JSONObject event : backend.statEvents()) {
            if (eventCode.equals(event.optString("event_code"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bootstrapLoadsTheConfigOnTheFirstActivity() {
        assertFalse(YsdkCore.getInstance().isInitialized());
        assertEquals("", YsdkCore.getInstance().getQqAppId());
        startGame();
        assertEquals("1101234567", YsdkCore.getInstance().getQqAppId());
        assertEquals("http://127.0.0.1:18080", YsdkCore.getInstance().getServerUrl());
        assertEquals(PluginShellExample.GameActivity.class.getName(), YsdkCore.getInstance().getMainActivity());
    }

    @Test
    public void initRegistersModulesAndReportsToTheBackend() {
        startGame();
        assertTrue(YsdkCore.getInstance().isInitialized());
        assertTrue(ModuleManager.getInstance().getModule("stat") != null);
        assertTrue(await(() -> backendGot("YSDK_System_Init")));
    }
}
