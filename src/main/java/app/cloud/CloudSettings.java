/*
 * Serves the cloud-setting API from one lazily created instance: getSoMd5 reads from
 * CloudSettingsStore, printAllConfig defers to ConfigReader, and pullCloudSettings hands the
 * source code to LoginCloudSync, which applies it.
 */
package app.cloud;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.cloud.ICloudSettingApi;

import ysdk.bugly.BuglyApi;
import settings.CloudSettingsStore;

@YSDKSupportVersion("1.2.4")
public class CloudSettings implements ICloudSettingApi {

	/**
	 * Volatile so the unlocked null test in getInstance never sees a partly built object.
	 */
	private static volatile CloudSettings instance;

	public static CloudSettings getInstance() {
		if (instance == null) {
			synchronized (BuglyApi.class) {
				if (instance == null) {
					instance = new CloudSettings();
				}
			}
		}
		return  instance;
	}

  @Override
  public String getSoMd5()
  {
    Logger.d("getSoMd5");
    return CloudSettingsStore.getInstance().getSoMd5();
  }
  
  @Override
  public void printAllConfig()
  {
    com.tencent.ysdk.shell.framework.config.ConfigReader.printAllConfig();
  }

  @Override
  public void pullCloudSettings(int settingsSource)
  {
    Logger.d("pullCloudSettings");
    LoginCloudSync.getInstance().applyCloudSettings(settingsSource);
  }
}
