/*
 * Exercises the static YSDKInnerApi calls that are not tied to a screen: device and environment
 * queries, the delayed report queue around init, the cloud settings refresh, the debug icon's
 * upload of cached reports, and the bugly listener. Where no public getter exists, private state
 * is read through the field() reflection helper, so these checks depend on the private field names
 * sdkConf and listener.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.cloud.ICloudSettingApi;
import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.module.stat.IDelayReportApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.DeviceInfo2;
import modules.ModuleManager;
import report.ReportTableModel;
import settings.CloudSettingsStore;

public class InnerApiTest extends SdkTestBase {

    /**
     * Looks up a declared, possibly private field and makes it readable; NoSuchFieldException is
     * thrown if the name changes.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void deviceAndEnvironmentQueries() {
        startGame();
        Application app = RuntimeEnvironment.getApplication();
        String qimei = YSDKInnerApi.getQImei();
        // The QImei is 32 lowercase hex digits and is the same on a second call.
        assertTrue(qimei.matches("[0-9a-f]{32}"));
        assertEquals(qimei, YSDKInnerApi.getQImei());
        assertEquals(36, YSDKInnerApi.getQImei36().length());
        assertEquals(Build.MODEL, YSDKInnerApi.getDeviceModel());
        assertEquals("1.8.20", YSDKInnerApi.getVersion());

        // Nothing is installed at first, so the version is empty. Installing the package through
        // the shadow PackageManager makes the same calls report it and its versionName.
        assertFalse(YSDKInnerApi.isPlatformInstalled(ePlatform.QQ));
        assertEquals("", YSDKInnerApi.getPlatformAppVersion(ePlatform.QQ));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "9.0.8";
        shadowOf(app.getPackageManager()).installPackage(qq);
        assertTrue(YSDKInnerApi.isPlatformInstalled(ePlatform.QQ));
        assertEquals("9.0.8", YSDKInnerApi.getPlatformAppVersion(ePlatform.QQ));
        assertFalse(YSDKInnerApi.isPlatformInstalled(ePlatform.WX));

        assertEquals("00000000", YSDKInnerApi.getChannelId());
        assertEquals("", YSDKInnerApi.getRegisterChannelId());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(YSDKInnerApi.isExternalStorageAvailable(app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(YSDKInnerApi.isExternalStorageAvailable(app));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // With the sensitive permission switch off, the android id is withheld as an empty string
        // even though one is set; switching it on returns the stored value.
        YSDKInnerApi.setSensitivePermissionSwitchStatus(false);
        assertEquals("", DeviceInfo2.getAndroidId(app));
        YSDKInnerApi.setSensitivePermissionSwitchStatus(true);
        assertEquals("a1b2c3d4", DeviceInfo2.getAndroidId(app));

        assertFalse(YSDKInnerApi.isDebugVersion());
    }

    @Test
    public void cloudSettingsRefreshAndDelayedReports() throws Exception {
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        IDelayReportApi delayed = YSDKInnerApi.getDelayReportApiInstance();
        // Reports added before init are held and run during startGame; a report added after init
        // runs at once, inside the add call.
        delayed.addDelayReport(new DelayReport(() -> ran.add("before init")));
        assertTrue(ran.isEmpty());
        startGame();
        assertEquals(List.of("before init"), ran);
        delayed.addDelayReport(new DelayReport(() -> ran.add("after init")));
        assertEquals(List.of("before init", "after init"), ran);

        ICloudSettingApi cloud = YSDKInnerApi.getCloudSettingApiInstance();
        assertSame(cloud, YSDKInnerApi.getCloudSettingApiInstance());
        // sdkConf is the store's private copy of the fetched config. The test first waits for the
        // fetch at startup, then blanks the copy so YSDK_ICON_SWITCH reads null, so only the new
        // request can set it back to true.
        Field held = field(CloudSettingsStore.class, "sdkConf");
        assertTrue(await(() -> heldSwitch(held) != null));
        held.set(CloudSettingsStore.getInstance(), new JSONObject());
        YSDKInnerApi.sendConfigRequest();
        assertTrue(await(() -> "true".equals(heldSwitch(held))));
    }

    @Test
    public void aNullDelayedReportIsSkipped() {
        List<String> ran = new ArrayList<>();
        IDelayReportApi delayed = YSDKInnerApi.getDelayReportApiInstance();
        // Nulls added before and after init are ignored without throwing, and the queued report
        // runs exactly once.
        delayed.addDelayReport(null);
        delayed.addDelayReport(new DelayReport(() -> ran.add("queued")));
        startGame();
        delayed.addDelayReport(null);
        assertEquals(List.of("queued"), ran);
    }

    private static String heldSwitch(Field held) {
        try {
            // optString with a null fallback makes a missing key read as null rather than as an
            // empty string.
            return ((JSONObject) held.get(CloudSettingsStore.getInstance())).optString("YSDK_ICON_SWITCH", null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void debugIconUploadsCachedReportsAndBuglyListenerReachesItsModule() throws Exception {
        ActivityController<PluginShellExample.GameActivity> game = startGame();
        Map<String, String> cached = new HashMap<>();
        cached.put("event_code", "YSDK_Cached_Event");
        // A report left in the stat_event table. showDebugIcon, given 3 s of looper time, uploads
        // it to the backend and empties the table.
        ReportTableModel.saveReports("stat_event", List.of(cached));

        YSDKInnerApi.showDebugIcon(game.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(await(() -> backend.statEvents().stream()
                .anyMatch(e -> "YSDK_Cached_Event".equals(e.optString("event_code")))));
        assertTrue(ReportTableModel.loadReports("stat_event").isEmpty());

        BuglyListener listener = new BuglyListener() {
        };
        // The listener is handed to the bugly module and stored in that module's private listener
        // field.
        YSDKInnerApi.setBuglyListener(listener);
        Object bugly = ModuleManager.getInstance().getModule("bugly");
        assertNotNull(bugly);
        assertSame(listener, field(bugly.getClass(), "listener").get(bugly));
    }
}
