/*
 * Stand-in for the cloud-play SDK's user-device message.
 */
package com.tencent.gamematrixsdk.msg;

public class DeviceInfo {
    public String qimei;
    public String imei;
    public String type;
    public String uevent;
    public String extra;
}
