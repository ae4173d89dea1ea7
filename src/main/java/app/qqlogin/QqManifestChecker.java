/*
 * Checks at run time that the manifest declares the QQ login activities the way the SDK needs.
 * Each problem is logged as an error with a help notice rather than thrown. It reads activity info
 * for AuthActivity and AssistActivity from the package manager, then probes AuthActivity's intent
 * filter using the app id from YsdkCore.
 */
package app.qqlogin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import module.ManifestCheckBase;
import com.tencent.ysdk.shell.framework.YsdkCore;
import log.Logger2;

public class QqManifestChecker extends ManifestCheckBase {

  protected static void checkAuthActivityConfig(){

    Context ctx = YsdkCore.getInstance().getContext();
    String packageName = ctx.getPackageName();
    ActivityInfo activityInfo;

    //若检查到com.tencent.tauth.AuthActivity与SDK不符会在log中输出详细提示信息

    try {
      // Launch mode and flags come back whether or not metadata is requested; an undeclared
      // activity lands in the catch below.
      activityInfo = ctx.getPackageManager().getActivityInfo(new ComponentName(packageName, "com.tencent.tauth.AuthActivity"),
          PackageManager.GET_META_DATA);

      if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK)
        reportManifestError("AndroidMainfest: the launchMode of com.tencent.tauth.AuthActivity should be singleTask, now is:"
                + activityInfo.launchMode);

      // noHistory is one bit in flags, so the mask isolates it and other flags do not affect the
      // test.
      if ((activityInfo.flags & ActivityInfo.FLAG_NO_HISTORY) != ActivityInfo.FLAG_NO_HISTORY)
        reportManifestError("AndroidMainfest: the noHistory of com.tencent.tauth.AuthActivity must be true");
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      reportManifestError(
          "AndroidMainfest: activity: com.tencent.tauth.AuthActivity"
              + "has not been declared in AndroidMainfest.xml !");
    }

    // A separate try lets the AssistActivity and intent-filter checks run even when AuthActivity
    // is missing.
    try
    {
      activityInfo = ctx.getPackageManager().getActivityInfo(new ComponentName(packageName, "com.tencent.connect.common.AssistActivity"),
          PackageManager.GET_META_DATA);

      // Each failed helper check logs the help notice again, so it may appear twice.
      if (!checkExported(activityInfo, "com.tencent.connect.common.AssistActivity")) {
        logQqConfigHelp();
      }
      if (!checkSingleTask(activityInfo, "com.tencent.connect.common.AssistActivity")) {
        logQqConfigHelp();
      }

      // The first probe carries only the data URI tencent plus the QQ app id, to test that
      // AuthActivity's filter uses the same app id as the config.
      Intent intent = new Intent();
      intent.setData(Uri.parse("tencent" + YsdkCore.getInstance().getQqAppId() + "://"));

      if(!checkIntentFilter(intent, "com.tencent.tauth.AuthActivity")) {
        reportManifestError("AndroidMainfest: QQ AppID in ysdkconf.ini  must be the same as configed in AndroidMainfest.xml");
      }

      // The second probe adds the VIEW action and the DEFAULT and BROWSABLE categories to the same
      // intent and checks AuthActivity again.
      intent.setAction("android.intent.action.VIEW");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.addCategory("android.intent.category.BROWSABLE");

      if(!checkIntentFilter(intent, "com.tencent.tauth.AuthActivity")) {
        reportManifestError("AndroidMainfest: AuthActivity Category Error");
      }

    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();

      reportManifestError("AndroidMainfest: activity: com.tencent.connect.common.AssistActivity"
          + "has not been declared in AndroidMainfest.xml !");
    }
  }


  private static void logQqConfigHelp(){
    Logger2.warn("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您QQ接入相关配置错误,请通过下面的链接检查确认：");
    Logger2.warn("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.1_.E6.89.8BQ.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");

  }
  /**
   * Pairs the base class error log with the help notice.
   */
  private static void reportManifestError(String errorMsg){
    logCheckError(errorMsg);
    logQqConfigHelp();
  }

}
