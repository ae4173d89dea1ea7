/*
 * Covers the launch gift API: startFromTheStore starts the game activity with the store's launch
 * extras, which the torvaTec module reads into a flag and a parameter. The tests check that the
 * flag survives a later plain activity, and that showTorvaTecView stores the game uid, opens the
 * torvaTec tab and clears the flag. They also check that a gift handed over by IntentHelper
 * reaches a registered listener, or only logs a warning when none is registered.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.intent.IntentHelper;
import app.torvatec.TorvaTecData;
import iconconfig.IconConfig;
import launchapi.TorvaTecApi;
import modules.ModuleManager;

public class LaunchGiftTest extends SdkTestBase {

    /** The game's activity started by the app store with its launch-gift extras. */
    private static ILaunchGiftApi startFromTheStore() {
        // INTENT_LAUNCH_FROM_YYB marks the launch, and getYybParam returns
        // INTENT_LAUNCH_FROM_YYB_PARAM as it was given.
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

        // A later activity without the extras leaves the flag and the parameter unchanged.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(gift.checkTorvaTec());
        assertEquals("gift=42", gift.getYybParam());
    }

    @Test
    public void showingTheGiftViewAsksTheIconServiceAndClearsTheFlag() {
        ILaunchGiftApi gift = startFromTheStore();
        loginAsGuest();
        // Waits for the icon config to allow the icon before asking for the view.
        assertTrue(await(() -> IconConfig.getInstance().canShowIcon()));

        gift.regOnTorvaTecListener((id, timestamp, token) -> { });
        gift.setGameUID("uid-7");
        gift.showTorvaTecView();
        // The immersive-icon service (the icon module) performs the feature: it opens the icon's tab of that name.
        assertEquals("http://127.0.0.1:18080/icon/tab?id=torvaTec", openedPage());
        assertEquals("uid-7", ((TorvaTecApi) ModuleManager.getInstance().getModule("torvaTec")).getGameUid());
        // Showing the view clears the launch flag.
        assertFalse(gift.checkTorvaTec());
    }

    @Test
    public void aGiftFromTheWebPageReachesTheListenerOrOnlyWarns() {
        startGame();
        TorvaTecData data = new TorvaTecData();
        data.giftId = "g-1";
        data.giftTimestamp = 1700000000L;
        data.giftToken = "tok";
        // No listener is registered yet, so the gift is only logged under YSDK_LAUNCH_GIFT.
        IntentHelper.handleTorvaTec(data);
        assertTrue(ShadowLog.getLogsForTag("YSDK_LAUNCH_GIFT").stream()
                .anyMatch(l -> l.msg.contains("onTorvaTecListener is Null")));

        List<String> got = new ArrayList<>();
        YSDKInnerApi.getTorvaTecApiInstance().regOnTorvaTecListener((id, timestamp, token) -> got.add(id + "," + timestamp + "," + token));
        IntentHelper.handleTorvaTec(data);
        assertEquals(List.of("g-1,1700000000,tok"), got);
    }
}
