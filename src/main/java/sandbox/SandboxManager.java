package sandbox;

import android.text.TextUtils;

import log.Logger2;

import java.util.Map;

/**
 * Pipe event 1: the app store tells the SDK it runs inside its sandbox.
 */
public class SandboxManager {
    /** Turns sandbox mode on and keeps the package name and offer id the map carries. */
    public static void mark(Map data) {
        AppConfig.setSandbox(true);
        String packageName = (String) data.get("packageName");
        if (!TextUtils.isEmpty(packageName)) {
            AppConfig.setPackageName(packageName);
        }
        String offerId = (String) data.get("offerId");
        if (!TextUtils.isEmpty(offerId)) {
            AppConfig.setSandboxOfferId(offerId);
        }
        Logger2.info("pipe_handler", "sandbox marked, packageName: " + packageName);
    }
}
