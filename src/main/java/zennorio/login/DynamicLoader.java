package zennorio.login;

import log.Logger2;

/**
 * Looks up, by reflection, the okhttp and okio libraries the game ships (the cloud-play SDK uses
 * them), and loads them on request. "none" means the library is not on the class path.
 */
public class DynamicLoader {
    public static String okhttpVersion = "";
    public static String okioVersion = "";

    /** okhttp 4 has OkHttp.VERSION, okhttp 3 has Version.userAgent(); okio has no constant. */
    public static void initVersionInfo() {
        try {
            okhttpVersion = String.valueOf(Class.forName("okhttp3.OkHttp").getField("VERSION").get(null));
        } catch (Exception e) {
            try {
                okhttpVersion = String.valueOf(Class.forName("okhttp3.internal.Version").getMethod("userAgent").invoke(null));
            } catch (Exception e2) {
                okhttpVersion = "none";
            }
        }
        try {
            Package okio = Class.forName("okio.Okio").getPackage();
            String version = okio == null ? null : okio.getImplementationVersion();
            okioVersion = version == null ? "unknown" : version;
        } catch (Exception e) {
            okioVersion = "none";
        }
    }

    /** Loads and initialises the client classes, then refreshes the versions. */
    public static void loadOkhttp() {
        try {
            Class.forName("okio.Okio");
            Class.forName("okhttp3.OkHttpClient");
            Logger2.info("YSDK_CG_LOGIN", "loadOkhttp succ");
        } catch (Throwable e) {
            Logger2.warn("YSDK_CG_LOGIN", "loadOkhttp fail " + e.getMessage());
        }
        initVersionInfo();
    }
}
