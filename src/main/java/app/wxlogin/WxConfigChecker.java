/*
 * Checks at runtime how the WX entry activity is declared in the app manifest and reports each
 * mismatch through reportConfigError. checkWxConfig first looks for the app's own
 * <package>.wxapi.WXEntryActivity class. If that class cannot be loaded, it checks the library's
 * YSDKWXEntryActivity instead. It then reads the chosen activity's manifest entry and checks
 * exclude-from-recents, exported, singleTop launch mode, the task affinity and the intent filters.
 * Each check reports on its own, so one call can log several errors.
 */
package app.wxlogin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.libware.file.Logger;

import module.ManifestCheckBase;

/**
 * 检测微信接入的Manifast相关配置，提供帮助信息。
 */
public class WxConfigChecker extends ManifestCheckBase {

	protected static void checkWxConfig() {
		String activityName = ".wxapi.WXEntryActivity";
		Context context = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getContext();
		String packageName = context.getPackageName();
		String fullClassName = packageName + activityName;

			try{
				// Only probes whether the app class exists; the result is discarded.
				Class.forName(fullClassName);

			}catch(ClassNotFoundException e) {

				fullClassName = "com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity";

			}


		try {
			// Loads the class again so that a missing fallback class also ends in the
			// ClassNotFoundException branch.
			Class.forName(fullClassName);
			ComponentName cn = new ComponentName(packageName, fullClassName);
			PackageManager pm = context.getPackageManager();
			ActivityInfo activityInfo = pm.getActivityInfo(cn,
					PackageManager.GET_META_DATA);
			// 检查exculdeFromRecent属性
			if ((activityInfo.flags & ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS) != ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS) {
				reportConfigError("AndroidMainfest: the excludeFromRecents of WXEntryActivity must be true");
			}
			// 检查exported
			if (activityInfo.exported != true) {
				reportConfigError("AndroidMainfest: the exported of WXEntryActivity must be true");
			}
			if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
				reportConfigError("AndroidMainfest: the launchMode of WXEntryActivity must be singleTop");
			}
			// For package com.example.game the required affinity is com.example.game.diff.
			String affinityName = packageName + ".diff";

			if (!activityInfo.taskAffinity
					.equals(affinityName)) {
				reportConfigError("AndroidMainfest: the taskAffinity of WXEntryActivity must be named as: "
						+ affinityName);
			}

			// 检查Intent Filter：Data Scheme
			Intent intent = new Intent();
			String scheme = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getWxAppId() + "://";
			intent.setData(Uri.parse(scheme));

			// This first probe carries only the data URI, so a failure here points at the scheme.
			if(!checkIntentFilter(intent, fullClassName)) {
				reportConfigError("wx appid in ysdkconf.ini must be the same as configed in WXEntryActivity, data android:scheme");
			}
			// The same intent is reused with the VIEW action and DEFAULT category added, so a
			// failure only in this second probe points at the action or category.
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			if (!checkIntentFilter(intent, fullClassName)) {
				reportConfigError("AndroidMainfest: WXEntryActivity Category Error");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// The class loaded but the package manager has no activity entry for it.
			reportConfigError("AndroidMainfest: Lack of activity: " + fullClassName);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			// Cutting at the last dot turns ".wxapi.WXEntryActivity" into ".wxapi", so the message
			// names <package>.wxapi.
			reportConfigError(" WXEntryActivity.java must be " +
							"put into package " + context.getPackageName() + activityName.substring(0, activityName.lastIndexOf('.')));
		}
	}

	private static void reportConfigError(String error){
		// Records the error through the inherited check log before writing the two help lines
		// under YSDK_CHECK.
		logCheckError(error);
		Logger.e("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您微信接入相关配置错误,请通过下面的链接检查确认：");
		Logger.e("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.2_.E5.BE.AE.E4.BF.A1.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
	}

}
