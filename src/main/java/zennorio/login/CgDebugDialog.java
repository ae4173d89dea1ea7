/*
 * Shows a full-screen, cancelable debug dialog whose layout is inflated by resource name and whose
 * text views each get a runtime value appended after their existing label text. onCreate fixes the
 * order: window setup first, then inflation and setContentView, then full-screen flags, then
 * filling values and wiring buttons, because view lookups need the content to be set. Values come
 * from the CgDebugInfo passed to the constructor, the plugin and SDK version getters,
 * DynamicLoader, PlatformUtils and PriteDorUserManager. Buttons can exit the process, close the
 * dialog, clear DebugTool's report cache, send a test game event or call DynamicLoader.loadOkhttp.
 */
package zennorio.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;

import app.pritedor.PriteDorUserManager;
import cutout.CutoutHelper;
import app.user.PlatformUtils;
import debug.DebugTool;
import log.Logger2;
import res.ResourceUtil;

public class CgDebugDialog extends Dialog {
    /**
     * Supplied by the caller and may be null; only fillDebugInfo reads it.
     */
    private CgDebugInfo debugInfo;

    /**
     * Sets the owner activity only when the context is an Activity; any other context leaves the
     * owner unset.
     */
    public CgDebugDialog(@NonNull Context context, CgDebugInfo debugInfo) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        this.debugInfo = debugInfo;
    }

    /**
     * Appends four channel ids to the labels already in the layout: the APK channel id, the
     * channel id, the register channel id and the cloud channel id. One try covers all four, so a
     * failure at any row, such as a view id that resolves to no view, leaves the later rows
     * unfilled and only logs the message.
     */
    private void initChannelIdInfo() {
        try {
            TextView sourceChannelId = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_source_apk_channel_id"));
            sourceChannelId.setText(sourceChannelId.getText() + com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getApkChannelId());
            TextView apkId = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_apk_channel_id"));
            apkId.setText(apkId.getText() + com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getChannelId());
            TextView registerChannel = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_register_channel_id"));
            registerChannel.setText(registerChannel.getText() + YSDKApi.getRegisterChannelId());
            TextView cloudChannelId = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_cloud_channel_id"));
            cloudChannelId.setText(cloudChannelId.getText() + PriteDorUserManager.getInstance().getCloudChannelId());
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "initChannelIdInfo fail " + e.getMessage());
        }
    }

    /**
     * Must run before setContentView, because requestFeature throws once content has been added,
     * which is why onCreate calls it first. Makes the dialog closable by back press and by
     * touching outside it, makes it fill the screen and paints an opaque gray background behind
     * the content.
     */
    private void initWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams attrs = win.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFAAAAAA")));
            win.requestFeature(Window.FEATURE_NO_TITLE);
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            win.setAttributes(attrs);
            win.setGravity(Gravity.CENTER);
        }
    }
    /**
     * Each row keeps its label from the layout and has its value appended, e.g. a label "guid: "
     * and a guid "abc" read "guid: abc". Everything sits in one try, so a failure at any step
     * skips all later rows, the button wiring and initChannelIdInfo, and is only logged.
     */
    private void fillDebugInfo() {
        try {
            TextView pluginVersion = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_plugin_version"));
            pluginVersion.setText(pluginVersion.getText().toString() + PluginManager.getInstance().getLoadedPluginVersion());
            TextView guidTv = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_yyb_guid"));
            TextView deviceIdTv = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_device_id"));
            TextView openIdTv = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_open_id"));
            TextView extraDataTv = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_extra_data"));
            TextView version = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_version"));
            version.setText(version.getText().toString() + com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getVersionName());
            DynamicLoader.initVersionInfo();
            TextView okhttp = findViewById(ResourceUtil.getViewIdByName("com_tencent_game_okhttp"));
            okhttp.setText(okhttp.getText().toString() + DynamicLoader.okhttpVersion);
            TextView okio = findViewById(ResourceUtil.getViewIdByName("com_tencent_game_okio"));
            okio.setText(okio.getText().toString() + DynamicLoader.okioVersion);
            TextView midasPlatformId = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_midas_platformid"));
            midasPlatformId.setText(midasPlatformId.getText().toString() + PlatformUtils.getMidasPlatformId());
            // Without debug info, the guid, device id, open id and extra data rows keep only their
            // label text.
            if (debugInfo != null) {
                guidTv.setText(guidTv.getText().toString() + debugInfo.getGuid());
                deviceIdTv.setText(deviceIdTv.getText().toString() + debugInfo.getDeviceId());
                openIdTv.setText(openIdTv.getText().toString() + debugInfo.getOpenId());
                extraDataTv.setText(extraDataTv.getText().toString() + debugInfo.getExtraData());
            }
            findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_exit_game")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ends the whole process with status 0, not just the dialog.
                    System.exit(0);
                }
            });
            findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_confirm_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // The button looked up by this id clears DebugTool's report cache when tapped.
            findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_open_debug_ball")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DebugTool.getInstance().clearReportCache();
                }
            });
            findViewById(ResourceUtil.getViewIdByName("com_tencent_send_msg_2_yyb")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PriteDorUserManager.getInstance().sendGameEvent("testGameEvent");
                }
            });

            findViewById(ResourceUtil.getViewIdByName("com_tencent_dynamic_load_okhhtp")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DynamicLoader.loadOkhttp();
                }
            });
            // Runs last and inside the same try, so it is reached only when every earlier lookup
            // and listener step succeeded.
            initChannelIdInfo();
        } catch (Exception e) {
            Logger2.error("YSDK", e.getMessage());
        }
    }

    /**
     * Sets the fullscreen flag and removes decor padding. On API 28 and later it also lets content
     * extend into the display cutout on short edges through CutoutHelper and changes the system UI
     * visibility. Any exception is caught and ignored, which leaves the window as initWindow set
     * it.
     */
    private void initFullScreen() {
        try {
            Window window = this.getWindow();
            if (null != window) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                  WindowManager.LayoutParams params2 = window.getAttributes();
                  CutoutHelper.setCutoutMode(params2, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                  window.setAttributes(params2);
                  window.getDecorView().setSystemUiVisibility(1280);
              }
            }
        } catch (Exception e) {

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // The inflater is built from the context returned by getPluginContext, and the layout id
        // is looked up by name through ResourceUtil.
        LayoutInflater inflater = LayoutInflater.from(com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getPluginContext());
        View rootView = inflater.inflate(ResourceUtil.getLayoutIdByName("com_tencent_ysdk_cg_debug_view"), null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Content must be set before initFullScreen and fillDebugInfo run, because they act on the
        // decor view and look up child views by id.
        setContentView(rootView, params);
        initFullScreen();
        fillDebugInfo();
    }
}
