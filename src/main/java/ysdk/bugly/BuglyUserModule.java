/*
 * The "bugly" module registered by ModuleManager. setListener logs the game's crash-report
 * listener and stores it, replacing any earlier one.
 */
package ysdk.bugly;

import com.tencent.ysdk.module.bugly.BuglyListener;

import log.Logger2;
import module.BaseUserModule;

/**
 * The "bugly" module: keeps the game's crash-report listener.
 */
public class BuglyUserModule extends BaseUserModule implements BuglyModule {
    private BuglyListener listener;

    public BuglyUserModule() {
        // Inherited name field, matching the "bugly" key that ModuleManager registers this module
        // under.
        moduleName = "bugly";
    }

    @Override
    public void setListener(BuglyListener buglyListener) {
        Logger2.info("YSDK.Bugly", "setListener " + buglyListener);
        listener = buglyListener;
    }
}
