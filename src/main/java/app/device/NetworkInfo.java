/*
 * Reads the active connection from ConnectivityManager into one shared NetworkState. detectNetwork
 * resets and refills that object under the class lock. getNetworkType and getGroupNetType call it
 * first and then read the object, while getNetworkState returns it as last filled without
 * detecting. getOperator and getApn query the system directly each time and leave the shared state
 * alone.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The active network as Android reports it (needs ACCESS_NETWORK_STATE).
 */
public class NetworkInfo {
    /**
     * One instance for the whole process; anyone holding it sees later detections change it in
     * place, and reads are not synchronized.
     */
    private static final NetworkState state = new NetworkState();

    /** The state last detected; detectNetwork refreshes this same object. */
    public static NetworkState getNetworkState(Context ctx) {
        // ctx is not used; before the first detectNetwork call, apn is still UN_DETECT.
        return state;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static synchronized void detectNetwork(Context ctx) {
        android.net.NetworkInfo active = getActive(ctx);
        // Fields are reset first so values from a previous connection type, such as a Wi-Fi BSSID
        // or a mobile subtype, do not survive a switch.
        state.isWap = false;
        state.networkType = 0;
        state.wifiBssid = "";
        state.networkOperator = getOperator(ctx);
        if (active == null || !active.isConnected()) {
            state.apn = NetworkType.NONE;
        } else if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            state.apn = NetworkType.WIFI;
            try {
                WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // A null BSSID and any exception both leave wifiBssid as "".
                String bssid = wifi.getConnectionInfo().getBSSID();
                state.wifiBssid = bssid == null ? "" : bssid;
            } catch (Exception e) {
                state.wifiBssid = "";
            }
        } else if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
            state.apn = NetworkType.MOBILE;
            state.networkType = active.getSubtype();
            String apnName = active.getExtraInfo();
            // Case is ignored, so an APN named "test.WAP" sets isWap; a null name leaves it false.
            state.isWap = apnName != null && apnName.toLowerCase().contains("wap");
        } else if (active.getType() == ConnectivityManager.TYPE_ETHERNET) {
            state.apn = NetworkType.ETHERNET;
        } else {
            state.apn = NetworkType.OTHER;
        }
    }

    @SuppressLint("MissingPermission")
    private static android.net.NetworkInfo getActive(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any exception, such as a SecurityException without ACCESS_NETWORK_STATE, is treated
            // as no connection.
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** "wifi", "mobile", "ethernet", "other" or "none". */
    public static String getNetworkType(Context ctx) {
        detectNetwork(ctx);
        // detectNetwork always sets one of five values, so "un_detect" never comes back here; WIFI
        // gives "wifi".
        return state.apn.name().toLowerCase();
    }

    /**
     * Generation of the connection: 1 wifi, 2/3/4/5 for 2G..5G mobile, 0 none or unknown.
     */
    public static int getGroupNetType(Context ctx) {
        // Ethernet and other connection types also give 0, not only a missing connection.
        detectNetwork(ctx);
        if (state.apn == NetworkType.WIFI) {
            return 1;
        }
        if (state.apn != NetworkType.MOBILE) {
            return 0;
        }
        switch (state.networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;
            default:
                // Any mobile subtype not listed counts as 3G: NETWORK_TYPE_HSPA, for example,
                // gives 3.
                return 3;
        }
    }

    /** MCC+MNC of the registered network, "" if none. */
    public static String getOperator(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm.getNetworkOperator();
            // Any failure, such as a missing telephony service, gives "".
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }

    /** Access point name of a mobile connection, "wifi" on wifi, else "". */
    public static String getApn(Context ctx) {
        // On a connected network that is neither Wi-Fi nor mobile, the lowercased extra info is
        // still returned, or "" when it is null.
        android.net.NetworkInfo active = getActive(ctx);
        if (active == null || !active.isConnected()) {
            return "";
        }
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String apnName = active.getExtraInfo();
        return apnName == null ? "" : apnName.toLowerCase();
    }
}
