/*
 * Static holder of sandbox state. SandboxManager.mark turns sandbox mode on and stores the package
 * name and offer id. PayCallbackHandler copies the package name, offer id and token into each
 * sandbox pay request. Until those setters run, isSandbox is false and every string field is
 * empty.
 */
package sandbox;

/**
 * State of the app store's sandbox, as the pipe delivers it. The sandbox is off until
 * SandboxManager.mark runs (pipe event 1).
 */
public class AppConfig {
    /**
     * Written only through the package-private setSandbox, so only code in the sandbox package can
     * switch the mode.
     */
    private static boolean sandbox = false;
    private static String packageName = "";
    private static String sessionType = "";
    private static String sessionId = "";
    private static String sandboxOfferId = "";
    private static String sandboxToken = "";

    public static boolean isSandbox() {
        return sandbox;
    }

    static void setSandbox(boolean isSandbox) {
        sandbox = isSandbox;
    }

    public static String getPackageName() {
        return packageName;
    }

    static void setPackageName(String name) {
        packageName = name;
    }

    public static void setSessionType(String type) {
        sessionType = type;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static String getSandboxOfferId() {
        return sandboxOfferId;
    }

    public static void setSandboxOfferId(String offerId) {
        sandboxOfferId = offerId;
    }

    /**
     * Package-private, so only sandbox-package code such as PayCallbackHandler can read the token
     * back.
     */
    static String getSandboxToken() {
        return sandboxToken;
    }

    public static void setSandboxToken(String token) {
        sandboxToken = token;
    }
}
