package app.device;

/** Last network seen by NetworkInfo.detectNetwork. */
public class NetworkState {
    public NetworkType apn = NetworkType.UN_DETECT;
    /** Mobile data through a WAP access point. */
    public boolean isWap;
    /** MCC+MNC of the registered network. */
    public String networkOperator = "";
    /** TelephonyManager.NETWORK_TYPE_* of a mobile connection, else 0. */
    public int networkType;
    public String wifiBssid = "";
}
