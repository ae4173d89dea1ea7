/*
 * A plain holder that CloudSettingsRelay fills field by field for UpdateConfRequest; it has no
 * defaults or checks, so any field left unset stays null or 0.
 */
package app.update;

/**
 * The values an update-config request sends.
 */
public class UpdateConfig {
    public String appId;
    public int scene;
    public String soMd5;
    public String productModel;
    public String os;
    public String osVersion;
    public String sdkVersion;
    public String appVersionName;
    public int appVersionCode;
    public String apn;
    public String openId;
    public int platform;
    public String channel;
    public String regChannel;
}
