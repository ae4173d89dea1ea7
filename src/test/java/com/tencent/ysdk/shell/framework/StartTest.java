/*
 * Checks SDK startup as seen from outside. Starting the first game activity loads the config,
 * initialization registers modules and reports to the backend, and lifecycle calls made before
 * YSDKInnerApi.init are held back until init runs. Init then reports the cold launch, pulls cloud
 * settings and loads the ad. The assertions read private SDK state by reflection through field,
 * and read the stat events the shared backend received.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import adprotocol.AdInfo;
import app.ad.AdManager;
import backend.LocalBackend;
import modules.ModuleManager;
import settings.CloudSettingsStore;

public class StartTest extends SdkTestBase {

    /**
     * True once any event with this code has arrived, whatever its time or value.
     */
    private boolean backendGot(String eventCode) {
        for (JSONObject event : backend.statEvents()) {
            if (eventCode.equals(event.optString("event_code"))) {
                return true;
            }
        }
        return false;
    }

    /** Stat events with this code whose event_time is at or after since. */
    static int eventsSince(String eventCode, long since, String valuePart) {
        // since is compared directly with event_time, so callers pass a System.currentTimeMillis
        // value; valuePart must appear in event_value after a single URL decode, such as
        // "launchType=cold".
        int count = 0;
        for (JSONObject event : backend.statEvents()) {
            if (eventCode.equals(event.optString("event_code")) && event.optLong("event_time") >= since
                    && URLDecoder.decode(event.optString("event_value"), StandardCharsets.UTF_8).contains(valuePart)) {
                count++;
            }
        }
        return count;
    }

    /** A private field's value; owner is the class itself for a static field. */
    private static Object field(Object owner, String name) {
        try {
            // A Class owner means a static field looked up on that class, and anything else means
            // an instance field on its runtime class; getDeclaredField does not search
            // superclasses, so the field must be declared on that exact class.
            Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked so the helper can be called inside await lambdas.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void bootstrapLoadsTheConfigOnTheFirstActivity() {
        // Before any game activity the SDK is not initialized and its QQ app id is still empty.
        assertFalse(YsdkCore.getInstance().isInitialized());
        assertEquals("", YsdkCore.getInstance().getQqAppId());
        startGame();
        // After startGame the values come from the config read when the first activity started.
        assertEquals("1101234567", YsdkCore.getInstance().getQqAppId());
        assertEquals("http://127.0.0.1:18080", YsdkCore.getInstance().getServerUrl());
        assertEquals(PluginShellExample.GameActivity.class.getName(), YsdkCore.getInstance().getMainActivity());
    }

    @Test
    public void initRegistersModulesAndReportsToTheBackend() {
        startGame();
        assertTrue(YsdkCore.getInstance().isInitialized());
        assertTrue(ModuleManager.getInstance().getModule("stat") != null);
        // The init event reaches the backend asynchronously, hence the await.
        assertTrue(await(() -> backendGot("YSDK_System_Init")));
    }

    @Test
    public void lifecycleCallsWaitForInitWhichPullsSettingsFlushesTheColdLaunchAndLoadsTheAd() throws Exception {
        long t0 = System.currentTimeMillis();
        // A first activity that does not init: config is read and the cold launch is queued.
        ActivityController<Activity> splash = Robolectric.buildActivity(Activity.class).setup();
        YSDKInnerApi.onResume(splash.get());
        YSDKInnerApi.handleIntent(splash.get().getIntent());
        YSDKInnerApi.onPause(splash.get());
        splash.pause().stop();
        // The await's result is not asserted; it only lets a second pass, time in which any early
        // init or report would show.
        await(() -> System.currentTimeMillis() - t0 > 1000);
        assertFalse(YsdkCore.getInstance().isInitialized());
        // Still 0 here, so the onPause before init recorded no background time.
        assertEquals(0L, field(AppLifecycleTracker.class, "lastBackgroundTime"));
        // Nothing has been reported since t0, so the queued cold launch has not been sent yet.
        assertTrue(backend.statEvents().stream().noneMatch(e -> e.optLong("event_time") >= t0));

        YSDKInnerApi.init();
        // Exactly one cold launch event arrives after init, so the queued launch is sent once.
        assertTrue(await(() -> eventsSince("YSDK_System_Launch", t0, "launchType=cold") == 1));

        String conf;
        try (InputStream in = LocalBackend.class.getResourceAsStream("conf.json")) {
            conf = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("default").toString();
        }
        // The cloud settings must equal the "default" object of the backend's conf.json, compared
        // as strings.
        assertTrue(await(() -> conf.equals(field(CloudSettingsStore.getInstance(), "sdkConf").toString())));
        assertTrue(await(() -> field(AdManager.getInstance(), "adInfo") != null));
        AdInfo ad = (AdInfo) field(AdManager.getInstance(), "adInfo");
        // The ad was loaded from the local backend's image path.
        assertTrue(ad.getImageUrl().startsWith("http://127.0.0.1:18080/ad/image.png"));
    }
}
