package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.belvenix.BelveNixManager;
import app.belvenix.BelveNixService;
import app.intent.IntentHelper;
import app.torvatec.TorvaTecData;
import launchapi.TorvaTecApi;
import module.BaseUserModule;
import modules.ModuleManager;

public class LaunchGiftTest extends SdkTestBase {

    /** Stands for the immersive-icon module, which is not registered yet: it keeps the feature asked for. */
    static class IconFeatures extends BaseUserModule implements BelveNixService {
        String performed;

        public String getIconVersion() {
            return "";
        }

        public void regOnStateChangeListener(OnStateChangeListener listener) {
        }

        public void performFeature(String featureName) {
            performed = featureName;
        }

        public void performFeatureWithArgs(String featureName, HashMap featureInputDict) {
        }

        public void setFeatureEnabled(String featureName, boolean enabled) {
        }
    }

    /** The game's activity started by the app store with its launch-gift extras. */
    private static ILaunchGiftApi startFromTheStore() {
        Intent intent = new Intent().putExtra("INTENT_LAUNCH_FROM_YYB", true)
                .putExtra("INTENT_LAUNCH_FROM_YYB_PARAM", "gift=42");
        Robolectric.buildActivity(PluginShellExample.GameActivity.class, intent).setup();
        return YSDKInnerApi.getTorvaTecApiInstance();
    }

    @Test
    public void theGameSeesALaunchForAGiftAndALaterPlainStartKeepsIt() {
        ILaunchGiftApi gift = startFromTheStore();
        assertTrue(gift.checkTorvaTec());
        assertEquals("gift=42", gift.getYybParam());

        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(gift.checkTorvaTec());
        assertEquals("gift=42", gift.getYybParam());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void showingTheGiftViewAsksTheIconServiceAndClearsTheFlag() throws Exception {
        ILaunchGiftApi gift = startFromTheStore();
        IconFeatures icon = new IconFeatures();
        Field registry = ModuleManager.class.getDeclaredField("modules");
        registry.setAccessible(true);
        ((Map<String, BaseUserModule>) registry.get(ModuleManager.getInstance())).put("belveNix", icon);
        setStatic(BelveNixManager.class, "instance", null);

        gift.regOnTorvaTecListener((id, timestamp, token) -> { });
        gift.setGameUID("uid-7");
        gift.showTorvaTecView();
        assertEquals("torvaTec", icon.performed);
        assertEquals("uid-7", ((TorvaTecApi) ModuleManager.getInstance().getModule("torvaTec")).getGameUid());
        assertFalse(gift.checkTorvaTec());
        setStatic(BelveNixManager.class, "instance", null);
    }

    @Test
    public void aGiftFromTheWebPageReachesTheListenerOrOnlyWarns() {
        startGame();
        TorvaTecData data = new TorvaTecData();
        data.giftId = "g-1";
        data.giftTimestamp = 1700000000L;
        data.giftToken = "tok";
        IntentHelper.handleTorvaTec(data);
        assertTrue(ShadowLog.getLogsForTag("YSDK_LAUNCH_GIFT").stream()
                .anyMatch(l -> l.msg.contains("onTorvaTecListener is Null")));

        List<String> got = new ArrayList<>();
        YSDKInnerApi.getTorvaTecApiInstance().regOnTorvaTecListener((id, timestamp, token) -> got.add(id + "," + timestamp + "," + token));
        IntentHelper.handleTorvaTec(data);
        assertEquals(List.of("g-1,1700000000,tok"), got);
    }
}
