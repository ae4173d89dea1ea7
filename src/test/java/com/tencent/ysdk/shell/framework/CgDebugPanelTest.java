/*
 * Checks what the cloud-play login info (pipe event 16) does to the debug panel and to the start
 * options. sendLoginInfo wraps the JSON in the pipe's parameter map with empty session fields.
 * With YsdkCore's private debugMode forced on by reflection, the info opens a CgDebugDialog whose
 * labels show the info and the SDK's channel values; its debug-ball button clears held-back
 * reports, its exit button ends the process with status 0 and its close button dismisses it.
 * Without debug mode no dialog opens, an okhttp load flag in the info sets
 * DynamicLoader.okhttpVersion to "none", and CgDebugInfo.parse fills absent keys with empty
 * strings.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import report.ReportTableModel;
import reporting.ReportCache;
import res.ResourceUtil;
import zennorio.login.CgDebugDialog;
import zennorio.login.CgDebugInfo;
import zennorio.login.DynamicLoader;

public class CgDebugPanelTest extends SdkTestBase {

    /** The app store's pipe hands the game the cloud-play login info (event 16). */
    private static void sendLoginInfo(JSONObject loginInfo) {
        // The info goes in as a JSON string; both session fields are empty strings.
        Map<String, String> params = new HashMap<>();
        params.put("loginInfo", loginInfo.toString());
        params.put("sessionType", "");
        params.put("sessionId", "");
        YSDKInnerApi.pipeEventDispatchEvent(16, params);
    }

    private static TextView view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getViewIdByName(name));
    }

    @Test
    public void inDebugModeTheCloudLoginInfoOpensThePanelWhoseButtonsWork() throws Exception {
        startGame();
        // debugMode is private, so reflection sets it on the running singleton after startGame and
        // before the info arrives.
        Field debugMode = YsdkCore.class.getDeclaredField("debugMode");
        debugMode.setAccessible(true);
        debugMode.set(YsdkCore.getInstance(), true);
        sendLoginInfo(new JSONObject().put("guid", "g-9").put("deviceId", "dev-9").put("openid", "o-9")
                .put("extraData", "none").put("loginMode", 1));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof CgDebugDialog));
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // Each label is a fixed prefix plus a value; the three channel labels are compared with
        // the live getters rather than fixed ids.
        assertEquals("插件版本: 0", view(panel, "com_tencent_ysdk_plugin_version").getText().toString());
        assertEquals("应用宝GUID: g-9", view(panel, "com_tencent_ysdk_yyb_guid").getText().toString());
        assertEquals("设备ID: dev-9", view(panel, "com_tencent_ysdk_device_id").getText().toString());
        assertEquals("OpenID: o-9", view(panel, "com_tencent_ysdk_open_id").getText().toString());
        assertEquals("额外数据: none", view(panel, "com_tencent_ysdk_extra_data").getText().toString());
        assertEquals("YSDK版本: 1.8.20", view(panel, "com_tencent_ysdk_version").getText().toString());
        assertEquals("源渠道号: " + YsdkCore.getInstance().getApkChannelId(),
                view(panel, "com_tencent_ysdk_source_apk_channel_id").getText().toString());
        assertEquals("渠道号: " + YsdkCore.getInstance().getChannelId(),
                view(panel, "com_tencent_ysdk_apk_channel_id").getText().toString());
        assertEquals("注册渠道号: " + YSDKApi.getRegisterChannelId(),
                view(panel, "com_tencent_ysdk_register_channel_id").getText().toString());
        assertEquals("云游戏渠道号: ", view(panel, "com_tencent_ysdk_cloud_channel_id").getText().toString());

        // A held-back report is stored first so that the debug-ball button clearing the cache can
        // be seen.
        ReportTableModel.saveReports(ReportCache.TYPE, List.of("held-back event"));
        view(panel, "com_tencent_ysdk_open_debug_ball").performClick();
        assertEquals(List.of(), ReportTableModel.loadReports(ReportCache.TYPE));
        // The manager allows every permission but turns System.exit into a SecurityException
        // carrying the status, so the exit button can be checked without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view(panel, "com_tencent_ysdk_exit_game").performClick();
            fail("the exit button did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally keeps the exit block from leaking into later tests
            // even when the assert fails.
            System.setSecurityManager(null);
        }
        view(panel, "com_tencent_ysdk_icon_confirm_close").performClick();
        assertFalse(panel.isShowing());
    }

    @Test
    public void outsideDebugModeNoPanelOpensTheStartOptionsLoadOkhttpAndDebugInfoKeysMayLack() throws Exception {
        startGame();
        // Blanking the version first proves that "none" below was set by this info.
        DynamicLoader.okhttpVersion = "";
        sendLoginInfo(new JSONObject().put("isDynamicLoadOkhttp", 1).put("loginMode", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("none", DynamicLoader.okhttpVersion);

        // A JSON object with only a guid leaves the other getters as empty strings, and text that
        // is not JSON gives an empty guid instead of an exception.
        CgDebugInfo partial = CgDebugInfo.parse("{\"guid\":\"g-1\"}");
        assertEquals("g-1", partial.getGuid());
        assertEquals("", partial.getOpenId() + partial.getDeviceId() + partial.getExtraData());
        assertEquals("", CgDebugInfo.parse("none").getGuid());
    }
}
