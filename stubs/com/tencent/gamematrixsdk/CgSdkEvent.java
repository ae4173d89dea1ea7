/*
 * Stand-in for the cloud-play SDK's event listener.
 */
package com.tencent.gamematrixsdk;

import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;

public interface CgSdkEvent {
    /** An event from the cloud client, as JSON text. */
    void onClientEvent(String jsonStr);

    void onCloudInfo(CloudInfo cloudInfo);

    void onDeviceInfo(DeviceInfo deviceInfo);
}
