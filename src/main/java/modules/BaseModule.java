package modules;

/**
 * Base type of every SDK module held by ModuleManager. The config-check hook sits here so that
 * ModuleManager can call it while modules override it as protected.
 */
public abstract class BaseModule {

    /** Config check run once after all modules are initialised; checks the app's manifest. */
    protected void onDestroy() {
    }
}
