/*
 * Stand-in for the cloud-play SDK's cloud-device message.
 */
package com.tencent.gamematrixsdk.msg;

public class CloudInfo {
    public String deviceId;
    public String identity;
}
