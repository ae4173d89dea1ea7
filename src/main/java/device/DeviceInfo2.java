package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import util.Prefs;

/**
 * What the device and Android report. Identifiers (android id, MAC, IMEI) are read only while
 * the sensitive-permission switch is on (setEnabled). The qimei values are a random id made
 * once per install and kept in Prefs.
 */
public class DeviceInfo2 {
    private static final String KEY_QIMEI36 = "key_device_qimei36";
    private static boolean enabled = false;
    private static String oaid = "";

    /** Makes the per-install id now, so it exists before the first request. */
    public static void init(Context ctx) {
        getQimei36();
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * No OAID provider (a vendor SDK) is bundled, so the OAID stays "".
     */
    public static void loadOaid() {
        oaid = "";
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getCpuCoreNumber() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static synchronized String getQimei36() {
        Object stored = Prefs.get(KEY_QIMEI36, "");
        if (stored instanceof String && ((String) stored).length() > 0) {
            return (String) stored;
        }
        String id = UUID.randomUUID().toString();
        Prefs.put(KEY_QIMEI36, id);
        return id;
    }

    /** The qimei36 id without its dashes. */
    public static String getQimei() {
        return getQimei36().replace("-", "");
    }

    /** The device's q id used for guest login: the qimei. */
    public static String getQqId() {
        return getQimei();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context ctx) {
        if (!enabled) {
            return "";
        }
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The android id as first saved to the app's external files dir, so it is the same after
     * the id changes (e.g. on a factory reset with the storage kept).
     */
    public static String getAndroidIdSdCard(Context ctx) {
        if (!enabled) {
            return "";
        }
        File dir = ctx.getExternalFilesDir(null);
        if (dir == null) {
            return "";
        }
        File file = new File(dir, "aid");
        try {
            if (file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[(int) file.length()];
                    int n = in.read(buf);
                    return new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8);
                }
            }
            String id = getAndroidId(ctx);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(id.getBytes(StandardCharsets.UTF_8));
            }
            return id;
        } catch (Exception e) {
            return "";
        }
    }

    /** IMEI of the first slot; apps may not read it since Android 10, which gives "". */
    public static String getImei(Context ctx) {
        return readImei(ctx, 0);
    }

    /** IMEI of the second slot. */
    public static String getImei2(Context ctx) {
        return readImei(ctx, 1);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImei(Context ctx, int slot) {
        if (!enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei(slot);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context ctx) {
        if (!enabled) {
            return "";
        }
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getOrientation(Context ctx) {
        return ctx.getResources().getConfiguration().orientation;
    }

    /** "width*height" in pixels. */
    public static String getResolution(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static int getDpi(Context ctx) {
        return ctx.getResources().getDisplayMetrics().densityDpi;
    }
}
