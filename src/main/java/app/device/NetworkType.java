package app.device;

/** Kind of the active connection; UN_DETECT until NetworkInfo.detectNetwork has run. */
public enum NetworkType {
    UN_DETECT, NONE, WIFI, MOBILE, ETHERNET, OTHER
}
