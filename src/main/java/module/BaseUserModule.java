package module;

import modules.BaseModule;

/**
 * Base of the SDK's modules. A module sets moduleName in its constructor; ModuleManager calls
 * init() once, then the config-check hook onDestroy() (inherited from BaseModule).
 */
public abstract class BaseUserModule extends BaseModule {
    protected String moduleName = "";

    public void init() {
    }

    public void onReset() {
    }
}
