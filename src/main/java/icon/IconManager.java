/*
 * Forwards the game's icon API and the activity lifecycle to the module registered as "icon",
 * looked up through ModuleManager. Each method passes its own API name to getService, so a
 * missing-module warning names the call, then checks the result for null before forwarding.
 */
package icon;

import android.app.Activity;

import com.tencent.ysdk.module.icon.IIconApi;
import com.tencent.ysdk.module.msgbox.MsgItem;

import errors.ErrorMessages;
import log.Logger2;
import module.BaseUserModule;
import modules.ModuleManager;

/**
 * Facade over the "icon" module. Without that module every call only logs, and getVersion
 * returns "".
 */
public class IconManager implements IIconApi {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile IconManager instance;
    private IconService service = null;

    private IconManager() {
    }

    public static IconManager getInstance() {
        if (instance == null) {
            synchronized (IconManager.class) {
                if (instance == null) {
                    instance = new IconManager();
                }
            }
        }
        return instance;
    }

    /** A found module is cached; a failed lookup is tried again on the next call. */
    private IconService getService(String api) {
        if (service == null) {
            BaseUserModule module = ModuleManager.getInstance().getModule("icon");
            // instanceof also rejects null, so a missing module, or one that is not an
            // IconService, leaves the cache empty.
            if (module instanceof IconService) {
                service = (IconService) module;
            }
        }
        if (service == null) {
            Logger2.warn("YSDK ICON", ErrorMessages.unavailable(api));
        }
        return service;
    }

    /**
     * Same value as getIconVersion, and its warning also names getIconVersion.
     */
    public String getVersion() {
        return getIconVersion();
    }

    @Override
    public String getIconVersion() {
        IconService icon = getService("getIconVersion");
        return icon != null ? icon.getIconVersion() : "";
    }

    @Override
    public void refreshIcon() {
        IconService icon = getService("refreshIcon");
        if (icon != null) {
            icon.refreshIcon();
        }
    }

    @Override
    public void hide() {
        IconService icon = getService("hide");
        if (icon != null) {
            icon.hide();
        }
    }

    @Override
    public void showIconBubble(MsgItem msgItem) {
        IconService icon = getService("showIconBubble");
        if (icon != null) {
            icon.showIconBubble(msgItem);
        }
    }

    @Override
    public void showBubble(String iconId, boolean show) {
        // IconBubbleHelper.showBubble reaches the module through this method.
        IconService icon = getService("showBubble");
        if (icon != null) {
            icon.showBubble(iconId, show);
        }
    }

    /**
     * The activity argument is not passed on, because IconService's lifecycle methods take none.
     */
    public void onPause(Activity activity) {
        IconService icon = getService("onPause");
        if (icon != null) {
            icon.onPause();
        }
    }

    public void onResume(Activity activity) {
        IconService icon = getService("onResume");
        if (icon != null) {
            icon.onResume();
        }
    }

    public void onDestroy(Activity activity) {
        IconService icon = getService("onDestroy");
        if (icon != null) {
            icon.onDestroy();
        }
    }
}
