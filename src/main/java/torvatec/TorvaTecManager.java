/*
 * Singleton facade for the launch-gift API. On every call it looks up the module registered as
 * "torvaTec" in ModuleManager and forwards the call to it. Because the lookup happens at call
 * time, the same facade starts working once init registers the module, and the game does not need
 * to fetch it again. When the lookup fails, each call logs a warning and falls back: checkTorvaTec
 * gives false, getYybParam gives "", and the void methods do nothing.
 */
package torvatec;

import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;
import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

import errors.ErrorMessages;
import launchapi.TorvaTecApi;
import log.Logger2;
import module.BaseUserModule;
import modules.ModuleManager;

/**
 * The launch-gift API object handed to the game. Each call goes to the registered "torvaTec"
 * module (app.torvatec.TorvaTecManager), which init registers; before that each call only logs.
 */
public class TorvaTecManager implements ILaunchGiftApi {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile TorvaTecManager instance;

    private TorvaTecManager() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two first
     * callers from each creating one.
     */
    public static ILaunchGiftApi getInstance() {
        if (instance == null) {
            synchronized (TorvaTecManager.class) {
                if (instance == null) {
                    instance = new TorvaTecManager();
                }
            }
        }
        return instance;
    }

    /** null, with a warning, before init has registered the module. */
    private static TorvaTecApi module(String api) {
        BaseUserModule module = ModuleManager.getInstance().getModule("torvaTec");
        // instanceof is also false for null, so a missing module and a module of another type both
        // take the warning path.
        if (module instanceof TorvaTecApi) {
            return (TorvaTecApi) module;
        }
        Logger2.warn("YSDK_LAUNCH_GIFT", ErrorMessages.unavailable(api));
        return null;
    }

    @Override
    public boolean checkTorvaTec() {
        TorvaTecApi module = module("checkTorvaTec");
        // Short-circuits: when the module is missing, false is returned and no module is asked.
        return module != null && module.checkTorvaTec();
    }

    @Override
    public void regOnTorvaTecListener(OnLaunchGiftListener torvaTecListener) {
        TorvaTecApi module = module("regOnTorvaTecListener");
        if (module != null) {
            module.regOnTorvaTecListener(torvaTecListener);
        }
    }

    @Override
    public void setGameUID(String uid) {
        TorvaTecApi module = module("setGameUID");
        if (module != null) {
            module.setGameUID(uid);
        }
    }

    @Override
    public void showTorvaTecView() {
        TorvaTecApi module = module("showTorvaTecView");
        if (module != null) {
            module.showTorvaTecView();
        }
    }

    @Override
    public String getYybParam() {
        TorvaTecApi module = module("getYybParam");
        // Falls back to "" rather than null, so the result can be used without a null check.
        return module != null ? module.getYybParam() : "";
    }
}
