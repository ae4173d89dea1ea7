package app.intent;

import android.content.Intent;

import app.torvatec.TorvaTecData;
import app.torvatec.TorvaTecManager;
import modules.ModuleManager;

/**
 * Hands launch intents and launch-gift data to the "torvaTec" module; without that module
 * nothing happens.
 */
public class IntentHelper {

    /** Reads the launch-from-store flags of an activity's start intent. */
    public static void parse(Intent intent) {
        TorvaTecManager module = getModule();
        if (module != null) {
            module.handleIntent(intent);
        }
    }

    /** Passes a launch gift from the web page on to the game's listener. */
    public static void handleTorvaTec(TorvaTecData data) {
        TorvaTecManager module = getModule();
        if (module != null) {
            module.sendTorvaTec(data);
        }
    }

    private static TorvaTecManager getModule() {
        Object module = ModuleManager.getInstance().getModule("torvaTec");
        return module instanceof TorvaTecManager ? (TorvaTecManager) module : null;
    }
}
