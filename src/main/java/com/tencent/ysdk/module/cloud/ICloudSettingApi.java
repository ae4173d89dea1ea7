package com.tencent.ysdk.module.cloud;

/**
 * Cloud-settings API handed to the game.
 */
public interface ICloudSettingApi {
    String getSoMd5();

    void printAllConfig();

    void pullCloudSettings(int settingsSource);
}
