/*
 * Applies cloud settings for a source code to CloudSettingsStore and then CloudSettingsRelay,
 * either on request or after a successful login. The constructor registers the login listener, so
 * login-driven refreshes start only after getInstance has first been called.
 */
package app.cloud;

import com.tencent.ysdk.module.user.UserLoginRet;

import cloudrelay.CloudSettingsRelay;
import login.LoginListener;
import login.LoginManager;
import settings.CloudSettingsStore;

class LoginCloudSync {

  private static volatile LoginCloudSync instance = null;

  private LoginCloudSync() {
    LoginManager.addLoginListener(new LoginNotifyHandler());
  }

  static LoginCloudSync getInstance() {
    if(instance == null) {
      synchronized (LoginCloudSync.class) {
        if(instance == null) {
          instance = new LoginCloudSync();
        }
      }
    }

    return instance;
  }

  protected void applyCloudSettings(int settingsSource) {
    CloudSettingsStore.getInstance().apply(settingsSource);
    CloudSettingsRelay.getInstance().apply(settingsSource);
  }

 
  private class LoginNotifyHandler implements LoginListener {
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
      // Only ret 0 with flag 0 counts as a successful login, and it reapplies the settings with
      // source 1.
      if (ret.ret == 0 && ret.flag == 0) {
        applyCloudSettings(1);
      }
    }
  }

}
