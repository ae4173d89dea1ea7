/*
 * Gives callers one process-wide entry point for attaching a Bugly listener. The lazily built
 * singleton looks up the module registered under "bugly" in ModuleManager on first use and keeps
 * it once found. It then forwards the listener to that module; when no matching module exists, the
 * call only logs a warning.
 */
package ysdk.bugly;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.bugly.BuglyListener;

import errors.ErrorMessages;
import module.BaseUserModule;
import modules.ModuleManager;
import log.Logger2;

@YSDKSupportVersion("1.0.0")
public class BuglyApi {
    private static volatile BuglyApi instance;
    private BuglyModule buglyModule;

    private BuglyApi() {
        buglyModule = null;
    }

    /**
     * Double-checked locking on the class; the volatile field makes the fully built instance
     * visible to other threads.
     */
    public static BuglyApi getInstance() {
        if (instance == null) {
            synchronized (BuglyApi.class) {
                if (instance == null) {
                    instance = new BuglyApi();
                }
            }
        }
        return instance;
    }

    /**
     * Only a module of type BuglyModule is cached; a miss leaves the cache null, so the lookup is
     * repeated on the next call.
     */
    private BuglyModule findBuglyModule() {
        if (buglyModule != null) {
            return buglyModule;
        }
        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null) {
            BaseUserModule module = manager.getModule("bugly");
            if (module instanceof BuglyModule) {
                buglyModule = (BuglyModule) module;
            }
        }
        return buglyModule;
    }

    public void setBuglyListener(BuglyListener listener) {
        BuglyModule module = findBuglyModule();
        if (module != null) {
            module.setListener(listener);
        } else {
            Logger2.warn("YSDK.BuglyApi", ErrorMessages.unavailable("setBuglyListener"));
        }
    }
}
