/*
 * Fronts QQ login through a delegate found in ModuleManager under the name user_qq, which must be
 * a PriteDorManager. Each public method first fetches that delegate and forwards the call. When
 * there is no delegate, it logs a message naming the method and returns a neutral value such as
 * null, false or a failure record. Once found, the delegate is cached in the singleton, so later
 * calls skip the module lookup.
 */
package app.qqlogin;

import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

import errors.ErrorMessages;
import module.BaseUserModule;
import modules.ModuleManager;
import app.user.PriteDorManager;
import log.Logger2;

@YSDKSupportVersion("1.0.0")
public class QqLoginManager
{
  /**
   * Volatile so the double-checked null test in getInstance sees only a fully built manager.
   */
  private static volatile QqLoginManager instance;
  /**
   * Stays null until a user_qq module of the right type is found; once set, nothing here changes
   * it.
   */
  private PriteDorManager qqLoginDelegate;
  
  public static QqLoginManager getInstance() {
    if (instance == null) {
      synchronized (QqLoginManager.class) {
        if (instance == null) {
          instance = new QqLoginManager();
        }
      }
    }
    
    return instance;
  }
  
  private QqLoginManager() {}
  
  /**
   * A miss is not cached, so each call repeats the lookup and its log line until a matching module
   * is registered.
   */
  private PriteDorManager getQqLoginDelegate() {
    if (this.qqLoginDelegate != null) {
      return this.qqLoginDelegate;
    }
    
    ModuleManager moduleMan = ModuleManager.getInstance();
    if (moduleMan != null)
    {
      BaseUserModule qqModule = moduleMan.getModule("user_qq");
      
      Logger2.info("YSDK.QQApi", "user_qq");
      // instanceof also rejects null, so a missing module leaves the field null.
      if ((qqModule instanceof PriteDorManager))
      {
        this.qqLoginDelegate = ((PriteDorManager)qqModule);
      }
    }
    
    return this.qqLoginDelegate;
  }
  
  /**
   * Returns null when no delegate exists, so callers must check before using the wakeup result.
   */
  public WakeupRet handleWakeupIntent(Intent intent) {
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    
    if (qqLoginDelegate != null) {
      return qqLoginDelegate.handleIntent(intent);
    }
    Logger2.warn(" YSDK_LOGIN_QQ", ErrorMessages.unavailable("handleIntent"));
    
    return null;
  }
  
  public void setUserListener(UserListener userListener)
  {
    Logger2.info("YSDK.QQApi", "setUserListener");
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    if (qqLoginDelegate != null) {
      qqLoginDelegate.setUserListener(userListener);
    } else {
      Logger2.warn(" YSDK_LOGIN_QQ", ErrorMessages.unavailable("setUserListener"));
    }
  }
  
  public void queryUserInfo(UserRelationListener relationListener) {
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    
    if (qqLoginDelegate != null) {
      qqLoginDelegate.queryUserInfo(relationListener);
    } else {
      Logger2.warn(" YSDK_LOGIN_QQ", ErrorMessages.unavailable("queryUserInfo"));
    }
  }
  
  /**
   * Unlike the other forwarders, it logs the delegate's toString before passing the record
   * through.
   */
  public void loginWithCloudRecord(QqLoginRet userLoginRet) {
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    if (qqLoginDelegate == null) {
      Logger2.warn(" YSDK_LOGIN_QQ", ErrorMessages.unavailable("loginWithCloudRecord"));
      return;
    }
    Logger2.info("YSDK_CG_LOGIN","loginWithCloudRecord " + qqLoginDelegate.toString());
    
    qqLoginDelegate.loginWithCloudRecord(userLoginRet);
  }
  
  public void loginWithLocalRecord(boolean isAutoLogin) {
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    if (qqLoginDelegate != null) {
      Logger2.info(" YSDK_LOGIN_QQ", "local login");
      qqLoginDelegate.loginWithLocalRecord(isAutoLogin);
    } else {
      Logger2.warn(" YSDK_LOGIN_QQ", ErrorMessages.unavailable("loginWithLocalRecord"));
    }
  }
  
  public void loginWithLaunchRecord() {
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    if (qqLoginDelegate != null) {
      qqLoginDelegate.loginWithLaunchRecord();
    } else {
      Logger2.warn(" YSDK_LOGIN_QQ", ErrorMessages.unavailable("loginWithLaunchRecord"));
    }
  }
  
  /**
   * With no delegate, it logs a warning and returns false instead of throwing.
   */
  public boolean onActivityResult(int reqCode, int resCode, Intent data)
  {
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    
    if (qqLoginDelegate != null)
    {
      return qqLoginDelegate.onActivityResult(reqCode, resCode, data);
    }
    
    Logger2.warn(" YSDK_LOGIN_QQ", ErrorMessages.unavailable("onActivityResult"));
    
    return false;
  }

  public UserLoginRet getLaunchRecord()
  {
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    if (qqLoginDelegate != null) {
      return qqLoginDelegate.getLaunchRecord();
    }
    // A missing delegate is logged at info level here, not warn, and null is returned.
    Logger2.info(" YSDK_LOGIN_QQ", ErrorMessages.unavailable("getLaunchRecord"));

    return null;
  }


  /**
   * With no delegate it builds a failure record with ret 1 and flag 1005, so callers still get a
   * non-null object. With a delegate, whatever getLoginRecord returns is passed on, null included.
   */
  public UserLoginRet getLoginRet() {
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    
    UserLoginRet loginRecord = null;
    if (qqLoginDelegate != null) {
      loginRecord = qqLoginDelegate.getLoginRecord();
    } else
    {
      loginRecord = new UserLoginRet();
      loginRecord.ret = 1;
      loginRecord.flag = 1005;
    }
    
    return loginRecord;
  }
  
  /**
   * Returns null unless the delegate exists and its getPlatformObject value is a Tencent instance.
   */
  public Tencent getQQApi() {
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    
    // Starts null, so the instanceof test below also yields null when there is no delegate.
    Object api = null;
    if (qqLoginDelegate != null) {
      api = qqLoginDelegate.getPlatformObject();
    } else {
      Logger2.info(" YSDK_LOGIN_QQ", ErrorMessages.unavailable("getQQApi"));
    }
    if ((api instanceof Tencent)) {
      return (Tencent)api;
    }
    return null;
  }
  
  public void login() {
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    if (qqLoginDelegate != null) {
      Logger2.info(" YSDK_LOGIN_QQ", "login");
      qqLoginDelegate.login();
    } else {
      Logger2.warn(" YSDK_LOGIN_QQ", ErrorMessages.unavailable("login"));
    }
  }
  
  /**
   * Forwards to the delegate only; the cached delegate is not cleared, so it is reused for the
   * next login.
   */
  public void logout() {
    PriteDorManager qqLoginDelegate = getQqLoginDelegate();
    if (qqLoginDelegate != null) {
      qqLoginDelegate.logout();
    } else {
      Logger2.warn(" YSDK_LOGIN_QQ", ErrorMessages.unavailable("logout"));
    }
  }
}
