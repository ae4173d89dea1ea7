/*
 * Shows, refreshes and removes a floating icon, with every public entry point gated by the
 * YSDK_ICON_SWITCH config flag. When the switch is on at init, a successful login calls
 * refreshIcon, which posts message 1 to the create handler; that handler builds a
 * GameAssistantRequest from the current login record and sends it. The response callback stores
 * the returned config in IconConfig and, on the first good response only, posts message 2 to the
 * main handler, which queues a floating-window command that asks BubbleManager to draw the icon. A
 * failed login posts message 3 to remove it. The iconShown field links these paths: it is set
 * after the first good response and cleared by removal and by onDestroy.
 */
package app.icon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.belvenix.BelveNixService;
import app.stat.EventType;
import app.stat.StatCodes;
import assistant.GameAssistantRequest;
import assistant.GameAssistantResponse;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import com.tencent.ysdk.shell.framework.network.RequestManager;
import icon.IconService;
import iconconfig.IconConfig;
import iconconfig.IconTabs;
import log.Logger2;
import login.LoginManager;
import login.LoginListener;
import module.BaseUserModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Public entry points all re-read the icon switch. The handlers and the login listener exist only
 * if it was on when init ran.
 */
public class IconModule extends BaseUserModule implements IconService, BelveNixService {
    /**
     * Bound to the looper from getLooper(0); it handles message 2 (show the icon window) and
     * message 3 (remove the icon). It stays null unless the switch was on during init.
     */
    private Handler mainHandler = null;
    /**
     * Bound to the looper from getLooper(1); message 1 runs requestGameAssistant on that looper's
     * thread instead of in refreshIcon's caller.
     */
    private Handler createHandler = null;
    /**
     * Set once a good response has posted the show message. It stops later refreshes from posting
     * the message again, and it tells a failed login whether there is an icon to hide.
     */
    private boolean iconShown = false;
    /**
     * Read from config only when the switch is on at init; otherwise it stays empty.
     */
    private String iconVersion = "";

    public IconModule() {
        moduleName = "icon";
    }

    @Override
    public void init() {
        super.init();
        // When the switch is off, init creates no handlers and registers no listener, so the
        // module only logs.
        if (com.tencent.ysdk.shell.framework.config.ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
            // Falls back to "YSDK_2" when the config has no version entry.
            iconVersion = com.tencent.ysdk.shell.framework.config.ConfigReader.getString("YSDK_ICON_VERSION", "YSDK_2");
            Looper mainLoop = YsdkCore.getInstance().getLooper(0);
            mainHandler = new MainHandler(mainLoop);
            Looper requestLoop = YsdkCore.getInstance().getLooper(1);
            createHandler = new CreateHandler(requestLoop);
            IconLoginListener loginListener = new IconLoginListener();
            // Registering here ties refreshes to login: each later successful login of type 0 or 1
            // requests the icon config again.
            LoginManager.addLoginListener(loginListener);
        } else {
            Logger2.warn("YSDK ICON", "icon is closed_init");
        }
    }

    /**
     * Empty hook, called with 1 right after the first good response posts the show message.
     */
    public void onIconReady(final int status) {
    }

    @Override
    public void showBubble(String iconId, boolean show) {
        Log.d(RedPointMgr.logTag, "Icon notifyStateChange need Show RedPoint:"+show);
        BubbleManager.getInstance().refreshBubble();
    }

    /**
     * 查询当前动效版本
     *
     * @return 动效版本code
     */
    @Override
    public String getIconVersion() {
        // The switch is checked again here instead of relying on iconVersion, so turning the
        // switch off after init makes this return an empty version.
        if (com.tencent.ysdk.shell.framework.config.ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.info("YSDK ICON", "getIconVersion");
            return iconVersion;
        } else {
            Logger2.warn("createGameAssistant icon module is closed");
            return "";
        }
    }

    /**
     * 游戏触发onPause切换生命周期时，切换悬浮窗隐藏
     */
    @Override
    public void onPause() {
        if (com.tencent.ysdk.shell.framework.config.ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.info("YSDK ICON", "onPause");
            BubbleManager.getInstance().pause();
        } else {
            Logger2.warn("onPause icon module is closed");
        }
    }

    /**
     * 游戏切换到前台中时，切换悬浮窗显示消息标识消除
     */
    @Override
    public void onResume() {
        if (com.tencent.ysdk.shell.framework.config.ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.info("YSDK ICON", "onResume");
            BubbleManager.getInstance().resume();
        } else {
            Logger2.warn("onResume icon module is closed");
        }
    }

    /**
     * 请求icon资源。
     */
    @Override
    public void refreshIcon() {
        if (com.tencent.ysdk.shell.framework.config.ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.info("YSDK ICON", "createGameAssistant");
            // Only posts message 1, so this returns at once; the request is built and sent later
            // on the create handler's looper.
            createHandler.sendEmptyMessage(1);
        } else {
            Logger2.warn("createGameAssistant icon module is closed");
        }
    }

    /**
     * 外部主动触发气泡展示
     */
    @Override
    public void showIconBubble(MsgItem msgItem) {
        Logger2.info(RedPointMgr.logTag, "showIconBubble");
        BubbleManager.getInstance().show(msgItem);
    }

    @Override
    public void onDestroy() {
        if (com.tencent.ysdk.shell.framework.config.ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.info("YSDK ICON", "onDestroy");
            BubbleManager.getInstance().clearIcon();
            // Clearing the flag lets the next good response post the show message again.
            iconShown = false;
        } else {
            Logger2.warn("onDestroy icon module is closed");
        }
    }

    /**
     * 隐藏悬浮窗
     */
    @Override
    public void hide() {
        if (com.tencent.ysdk.shell.framework.config.ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.info("YSDK ICON", "removeGameAssistant");
            // Removal goes through message 3 on the main handler, so it runs on that looper in
            // order after any show message already queued there.
            mainHandler.sendEmptyMessage(3);
        } else {
            Logger2.warn("createGameAssistant icon module is closed");
        }
    }

    /** The listener declares no callback, so there is nothing to keep it for. */
    @Override
    public void regOnStateChangeListener(OnStateChangeListener listener) {
        Logger2.info("YSDK ICON", "regOnStateChangeListener " + listener);
    }

    /** A feature is a tab of the icon: this opens its page. */
    @Override
    public void performFeature(String featureName) {
        // Passing null args gives the same result as performFeatureWithArgs with no inputs.
        BubbleManager.getInstance().openTab(featureName, null);
    }

    @Override
    public void performFeatureWithArgs(String featureName, HashMap featureInputDict) {
        BubbleManager.getInstance().openTab(featureName, featureInputDict);
    }

    /** The feature's red point has changed state; the icon redraws its red points. */
    @Override
    public void setFeatureEnabled(String featureName, boolean enabled) {
        BubbleManager.getInstance().refreshBubble();
    }

    private void requestGameAssistant() {
        IconResponseCallback callback = new IconResponseCallback();
        // The current login record supplies the platform, open id and token. The platform also
        // picks the enum passed to the request, and guest logins send the pay token instead of the
        // access token.
        UserLoginRet userLoginInfo = LoginManager.getInstance().getLoginRecord();
        String userToken;
        // 游客登录（platform 7）使用 payToken
        if (ePlatform.Guest.val() == userLoginInfo.platform) {
            userToken = userLoginInfo.getPayToken();
        } else {
            userToken = userLoginInfo.getAccessToken();
        }
        // The callback travels with the request; IconResponseCallback receives whatever the
        // request manager returns.
        GameAssistantRequest request = new GameAssistantRequest(
                ePlatform.getEnum(userLoginInfo.platform),
                userLoginInfo.open_id,
                userToken,
                IconConfig.getInstance().getSourceType(),
                callback
        );
        RequestManager.getInstance().send(request);
        // The request event is reported right after sending, without waiting for the response.
        reportIconRequest();
    }

    /**
     * Callback for the request. The object passed to onResponse() is cast to GameAssistantResponse, so any
     * other type throws ClassCastException.
     */
    private class IconResponseCallback implements ResponseCallback {
        public IconResponseCallback() {
        }

        @Override
        public void onResponse(Object object) {
            handleResponse((GameAssistantResponse) object);
        }

        public void handleResponse(GameAssistantResponse response) {
            Logger2.info("YSDK ICON", response.toString());
            // The report runs before the new config is stored, so the is_tab_valid and
            // icon_can_be_showed values it reads from IconConfig describe the previous config, not
            // this response.
            reportMenuResponse(response);
            // Only ret 0 stores the new config. Any other code keeps the previous config and
            // the shown state.
            if (response.ret == 0) {
                IconConfig.getInstance().setMenuConfig(response.menuConfig);
                IconConfig.getInstance().setStatusCode(response.statusCode);
                IconConfig.getInstance().setIconPosition(response.iconPosition);
                IconConfig.getInstance().setIconUrl(response.iconUrl);
                IconConfig.getInstance().setTabList(response.tabs);
                IconConfig.getInstance().setResponse(response);
                // An empty tab list marks the icon disabled in IconConfig, but the iconShown check
                // below still runs, so the first response posts the show message anyway.
                if (response.tabs.size() == 0) {
                    IconConfig.getInstance().setIconEnabled(false);
                }
                // Only the first good response shows the icon; later ones just replace the stored
                // config. Example: login, refresh, then refresh again gives one show message and
                // two config updates.
                if (!iconShown) {
                    sendShowIconMessage(response.iconId);
                    onIconReady(1);
                    iconShown = true;
                }
            } else {
                Logger2.info("YSDK ICON", "load icon get bad response, don't show icon");
            }
        }
    }

    private class IconLoginListener implements LoginListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (ret != null) {
                // ret 0 with flag 0 counts as success, and only login types 0 and 1 then trigger a
                // refresh; a successful login of any other type does nothing.
                if (ret.ret == 0 && ret.flag == 0) {
                    if (ret.getLoginType() == 0 || 1 == ret.getLoginType()) {
                        refreshIcon();
                    }
                } else {
                    // Any other result hides the icon, but only if a good response had already
                    // shown it.
                    if (iconShown) {
                        hide();
                    }
                }
            }
        }
    }

    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 2 carries the icon id in obj; message 3 carries nothing. Other codes are
            // ignored.
            switch (msg.what) {
                case 2:
                    showIconWindow(msg.obj);
                    break;

                case 3:
                    removeIcon();
                    break;
                default:
                    break;
            }
        }
    }

    private class CreateHandler extends Handler {
        public CreateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled here; it starts the network request on this handler's
            // looper.
            switch (msg.what) {
                case 1:
                    requestGameAssistant();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Runs on the main handler. It clears the drawn icon and iconShown, then reports the removal
     * as a Click event tagged with the icon source from IconConfig.
     */
    private void removeIcon() {
        BubbleManager.getInstance().clearIcon();
        iconShown = false;
        Map<String, String> reportMap = new HashMap<>();
        reportMap.put("icon_source", String.valueOf(IconConfig.getInstance().getSource()));
        IconReporter.reportAsync("YSDK_Icon_REMOVE_ICON", 0, "removeGameAssistantAsync",
                reportMap, EventType.Click, "icon");
    }

    private void reportIconRequest() {
        // Sent with no params of its own; reportAsync creates the map and adds icon_version.
        IconReporter.reportAsync("YSDK_Icon_Request", 0, "createGameAssistantAsync",
                null, EventType.Default, "icon");
    }

    /**
     * A non-String obj falls back to an empty icon id. Nothing is drawn here: the command is
     * handed to FloatingWindowManager.showOrQueue, and the drawing happens in doExecute when the
     * manager runs the command. Any exception thrown while building or submitting the command is
     * logged, not rethrown.
     */
    private void showIconWindow(final Object msgObj) {
        // The log line records only whether obj is null, not the id itself.
        Logger2.info("YSDK ICON", "showGameAssistantAsync " + (msgObj == null));
        try {
            String id = "";
            if (msgObj instanceof String) {
                id = (String) msgObj;
            }
            // Copied into a final local so the anonymous command can capture it.
            final String iconId = id;
            com.tencent.ysdk.shell.framework.floatingwindow.BaseFloatingWindowCommand command =
                    new com.tencent.ysdk.shell.framework.floatingwindow.BaseFloatingWindowCommand(1) {
                @Override
                protected void doExecute() {
                    BubbleManager.getInstance().showFloatWindow(iconId);
                }
            };
            com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager.getInstance().showOrQueue(command);
        } catch (Exception e) {
            Logger2.error("YSDK ICON", e);
        }
    }

    /**
     * A null response reports only error_code with the null-response code. Otherwise error_code
     * holds ret, tab_status comes from the response tabs, and is_tab_valid and
     * icon_can_be_showed come from the stored config.
     */
    private void reportMenuResponse(GameAssistantResponse gameAssistantResponse) {
        Map<String, String> reportMap = new HashMap<>();
        // The key starts as error_code. The null branch keeps it, so the put after the branch
        // writes the null-response code under error_code.
        String statusKey = "error_code";
        String statusValue = "";
        if (gameAssistantResponse == null) {
            statusValue = String.valueOf(StatCodes.ErrorCode.ICON_CONFIG_RESPONSE_NULL);
        } else {
            List<IconTabs> tabs = IconConfig.getInstance().getTabList();
            boolean isTabValid = (tabs != null && !tabs.isEmpty());
            reportMap.put("is_tab_valid", isTabValid ? "1" : "0");
            reportMap.put("icon_can_be_showed", !IconConfig.getInstance().canShowIcon() ? "0" : "1");
            // request_status is always "0" for a response that reached here.
            reportMap.put("request_status", String.valueOf(0));
            statusKey = "error_code";
            statusValue = String.valueOf(gameAssistantResponse.ret);
            reportMap.put(statusKey, statusValue);
            reportMap.put("icon_source", String.valueOf(gameAssistantResponse.getIconSource()));
            // Reassigning the key makes the shared put after the branch write tab_status. Example:
            // ret 3 gives error_code "3" inside the branch, then tab_status from
            // TabStatus.getStatus(tabs).
            statusKey = "tab_status";
            statusValue = IconTabs.TabStatus.getStatus(gameAssistantResponse.tabs);
        }
        reportMap.put(statusKey, statusValue);
        IconReporter.reportAsync("YSDK_Icon_Request_Receive", 0, "reportGetMenuResponse",
                reportMap, EventType.Default, "icon");
    }

    /**
     * The icon id rides in obj of a message with what 2; showIconWindow reads it back and uses an
     * empty id if obj is not a String.
     */
    private void sendShowIconMessage(String iconId) {
        Logger2.info("YSDK ICON", "showGameAssistant");
        Message msg = new Message();
        msg.what = 2;
        msg.obj = iconId;
        mainHandler.sendMessage(msg);
    }
}
