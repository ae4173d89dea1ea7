/*
 * Builds bordered developer tips in the debug log and, for a few of them, a long toast on the
 * activity that YsdkCore reports as current. Each public method writes one self-contained box: a
 * header line, one or more lines prefixed with an asterisk, then a line of asterisks. Most methods
 * first ask YsdkCore whether test mode is on and print nothing otherwise. The toast-producing
 * methods all go through showToast, which can drop the toast for several reasons without affecting
 * the log lines already written. The class holds no state of its own, so calls can come in any
 * order; the one exception is the self-check pair.
 */
package com.tencent.ysdk.shell.framework.tips;

import static com.tencent.ysdk.libware.file.Logger.d;
import static com.tencent.ysdk.libware.file.Logger.e;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Static helpers that write boxed integration tips to the debug log, some also toasting on the
 * current activity. Methods that check isTestMode print nothing outside test mode.
 * printCopyLibsTips, printTimeErrorTips, printTestEnvTips, printJsDebugTips,
 * printPermissionErrorTips, printTestVersionTips and showDebugTips skip that check and always log.
 */
public class UsageTips {
    /**
     * Only showNotInitTips reads this constant. Every other method passes the same text as a
     * literal, so changing TAG alone changes the tag of that one method's lines.
     */
    private static final String TAG = "YSDK_TIPS";

    /**
     * Gated on test mode, so outside test mode it writes nothing. showTips calls it on each init.
     */
    public static void showBeaconTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS",
                    "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* SDK初始化会存在下面的异常，该异常并不影响正常的登录请求，可忽略不用关注：");
            d("YSDK_TIPS", "* beacon: no appkey !! ");
            d("YSDK_TIPS", "***************************************************************");
        }

    }

    /**
     * The api argument is only concatenated into the text, so a null api prints as the word null.
     * Nothing is printed once YsdkCore reports it is initialized.
     */
    public static void showNotInitTips(String api) {
        // The try covers the YsdkCore lookup as well as the logging, so any exception from
        // getInstance or isInitialized is reported through the error log instead of reaching the
        // caller.
        try {
            if (YsdkCore.getInstance().isInitialized()) {
                return;
            }

            d(TAG, "******************* 游戏接入过程中请重点关注  *********************");
            d(TAG, "* 在调用" + api + "之前需要先调用YSDKApi.init()进行初始化");
            d(TAG, "***************************************************************");
            // Passing true makes showToast return at its first check, so in practice this method
            // only writes the log box.
            showToast("在调用" + api + "之前需要先调用YSDKApi.init()进行初始化", true);
        } catch (Exception error) {
            e(TAG, error.getLocalizedMessage());
        }

    }

    /**
     * 在当前Activity上显示一个toast信息, silent为true时不显示.
     */
    private static void showToast(final String msg, boolean silent) {

        // Checks run in a fixed order: silent, empty text, plugin environment, then a missing
        // activity. The first one that matches ends the call, and each skip after silent writes a
        // reason under the YSDK tag.
        if (silent) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            e("YSDK", "toast msg empty");
            return;
        }
        // In the plugin environment no toast is attempted at all, even when a current activity
        // exists.
        if (YSDKInitProvider.isLoadPlugin()) {
            e("YSDK", "userTips no show toast in plugin env");
            return;
        }
        // The activity is read fresh on every call. A tip raised before any activity is registered
        // therefore logs activity is null and shows nothing.
        final Activity act = YsdkCore.getInstance().getCurrentActivity();
        if (act != null) {
            // Toast.makeText and show can throw, for example when called from a thread without a
            // Looper. Catching here keeps a failed toast from breaking the caller, which has
            // already written its log lines.
            try {
                Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                d("YSDK", "userTips show toast but exception "
                        + e.getMessage());
            }
        } else {
            e("YSDK", "activity is null");
        }
    }

    /**
     * Closes the box that printSelfCheckStart opens: it adds the end message and the bottom border
     * under the YSDK_CHECK tag. For a well-formed box in the log, call printSelfCheckStart first
     * and this method after the checks.
     */
    public static void printSelfCheckEnd() {
        if (YsdkCore.getInstance().isTestMode()) {
            d(
                    "YSDK_CHECK",
                    "*   SDK"
                            + "自检模块检测结束,"
                            + "游戏可以结合检测过程日志确认配置是否正确"
                            + "   *");
            d(
                    "YSDK_CHECK",
                    "***************************************************************");
        }
    }

    /**
     * Not gated on test mode, so the log box and the toast (which passes false) are attempted in
     * every mode. A null libName becomes the text null in both messages.
     */
    public static void printCopyLibsTips(String libName) {
        d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
        d("YSDK_TIPS",
                "* 需要将" + libName + "拷贝到对应的jniLibs目录下");
        d("YSDK_TIPS", "***************************************************************");
        showToast("需要将" + libName + "拷贝到对应的jniLibs目录下！", false);
    }

    /**
     * Logs unconditionally. The toast text differs from the log line: the log explains that login
     * uses HTTPS and depends on a correct device clock, while the toast only asks the user to fix
     * the time and restart.
     */
    public static void printTimeErrorTips() {
        d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
        d("YSDK_TIPS",
                "* 当游戏调用YSDK接口报上面的异常导致游戏无法登录时，请先检查手机的时间设置是否正确,YSDK的登录模块使用HTTPS，对设备时间有要求。");
        d("YSDK_TIPS", "***************************************************************");
        showToast("系统异常，请调整手机时间到当地时间并重启后重试！", false);
    }

    /**
     * Echoes sdkInfo in both the log and the toast, so the string given by the caller is what
     * users see on screen.
     */
    public static void printTestEnvTips(String sdkInfo) {
        d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
        d("YSDK_TIPS",
                "* You are using: " + sdkInfo);
        d("YSDK_TIPS",
                "* 游戏当前连接的是YSDK的测试环境,测试环境主要用于联调和问题定位,上线前必须切换到正式环境!");
        d("YSDK_TIPS",
                "* YSDK环境切换方式可以通过下面的链接了解");
        d("YSDK_TIPS",
                "* YSDK 配置修改：http://wiki.open.qq.com/wiki/YSDK%E5%BF%AB%E9%80%9F%E6%8E%A5%E5%85%A5#2.1_.E9.85.8D.E7.BD.AE.E6.96.87.E4.BB.B6.E4.BF.AE.E6.94.B9");
        d("YSDK_TIPS",
                "* YSDK测试环境与正式环境权限完全分离、游戏可以通过下面的链接了解对应权限!");
        d("YSDK_TIPS",
                "* YSDK 环境权限说明：http://wiki.open.qq.com/wiki/YSDK%E4%BB%8B%E7%BB%8D#4._YSDK.E7.8E.AF.E5.A2.83.E6.9D.83.E9.99.90");
        d("YSDK_TIPS", "***************************************************************");
        showToast("You are using: " + sdkInfo, false);
    }

    /**
     * Ungated like the other toast methods, so it also toasts in release mode whenever it is
     * called.
     */
    public static void printJsDebugTips() {
        d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
        d("YSDK_TIPS",
                "* SDK 游戏内icon 的JS调试模式已开启,上线前请关闭");
        d("YSDK_TIPS", "***************************************************************");
        showToast("游戏内icon 的JS调试模式已开启,上线前请关闭！", false);
    }

    /**
     * Each gated helper from here on follows the same pattern. It prints only in test mode and
     * never toasts.
     */
    public static void printLoginNotifyTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* LoginNotify 主要返回登陆相关的信息,回调设置请参考YSDK Demo");
            d("YSDK_TIPS",
                    "* LoginNotify 中对应回调内容以及flag说明请参照：http://wiki.open.qq.com/wiki/YSDK_Android_%E5%B8%B8%E9%87%8F%E6%9F%A5%E8%AF%A2");
            d("YSDK_TIPS", "***************************************************************");
        }
    }


    public static void printPayErrorCodeTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* 如果游戏支付失败,常见的错误码以及对应的解决方案，可以参考下面的链接：");
            d("YSDK_TIPS",
                    "* 支付错误码：http://wiki.open.qq.com/wiki/Android%E5%B8%B8%E8%A7%81%E9%94%99%E8%AF%AF%E7%A0%81%E6%9F%A5%E8%AF%A2");
            d("YSDK_TIPS", "***************************************************************");
        }
    }

    public static void printMidasTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* YSDK已经集成midas，游戏在接入过程中请不要再单独初始化或者调用米大师相关接口");
            d("YSDK_TIPS",
                    "* YSDK关于米大师接入、游戏币模式、道具直购等说明，请参考YSDK wiki：");
            d("YSDK_TIPS",
                    "* YSDK 支付接入wiki：http://wiki.open.qq.com/wiki/%E7%B1%B3%E5%A4%A7%E5%B8%88%E7%AE%80%E4%BB%8B");

            d("YSDK_TIPS",
                    "* YSDK 从1.2.2版本开始切换为midas集成版，该版本支付不再依赖腾讯充值APP，而且接入有较大调整。游戏接入时可以参考文档更新");
            d("YSDK_TIPS",
                    "* YSDK 支付接入wiki：http://wiki.open.qq.com/wiki/%E6%94%AF%E4%BB%98%EF%BC%88Midas%EF%BC%89%E6%8E%A5%E5%85%A5");
            d("YSDK_TIPS", "***************************************************************");
        }

    }

    /**
     * Lists two checks for the caller: whether init has completed, and whether the SDK's destroy
     * hook was called too early.
     */
    public static void printPayContextNullTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* YSDK拉起支付时的上下文为空，无法正常拉起支付，请检查：");
            d("YSDK_TIPS", "*    1. 是否已经完成了YSDK的初始化");
            d("YSDK_TIPS",
                    "*    2. 是否调用了YSDK的onDestory？YSDK的onDestory函数请在应用退出时调用，一般推荐在Main Activity的onDestory调用");
            d("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * Ungated and toast-free. It quotes the literal server reply carrying ret -2 so a developer
     * can match it against their own log output.
     */
    public static void printPermissionErrorTips() {
        d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
        d("YSDK_TIPS",
                "* 当游戏调用接口报下面的错误时，表示游戏尚无对应YSDK环境权限。");
        d("YSDK_TIPS",
                "* \"{\"ret\":-2,\"msg\":\"client request's app is not existed\"}\" ");
        d("YSDK_TIPS",
                "* 游戏可以按照下面的链接在open官网开通对应的权限。");
        d("YSDK_TIPS",
                "* YSDK 环境权限说明：http://wiki.open.qq.com/wiki/YSDK%E4%BB%8B%E7%BB%8D#4._YSDK.E7.8E.AF.E5.A2.83.E6.9D.83.E9.99.90");
        d("YSDK_TIPS", "***************************************************************");
    }

    /**
     * Uses the YSDK_CHECK tag, so its lines appear alongside the self-check output rather than
     * under YSDK_TIPS.
     */
    public static void printPayInitFailedTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_CHECK", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_CHECK",
                    "* 支付模块初始化失败，如果没有接入支付模块，则不用关注，如果接入支付模块，请确认ysdkconf.ini中支付的offerid信息是否配置正确");
            d("YSDK_CHECK", "***************************************************************");
        }
    }

    public static void printStatConfigTips() {

        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* 注意：目前的OpenSDK存在下面的异常，该异常并不影响正常的登录请求，可忽略不用关注：");
            d("YSDK_TIPS",
                    "* java.lang.ClassNotFoundException: com.tencent.stat.StatConfig");
            d("YSDK_TIPS", "***************************************************************");
        }
    }


    public static void printQqLoginTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* 游戏接入过程中，如果遇到手Q登录无回调、手Q无法登录、手Q弹100044、100416等错误，请按照下面的检查步骤检查");
            d("YSDK_TIPS",
                    "* 手Q登录异常检查步骤：http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#7.1_.E6.89.8BQ.E7.99.BB.E5.BD.95.E5.BC.82.E5.B8.B8.E6.A3.80.E6.9F.A5.E6.AD.A5.E9.AA.A4.EF.BC.88.E6.89.8BQ.E7.95.8C.E9.9D.A2.E6.8A.A5.E9.94.99.E3.80.81.E6.B2.A1.E6.9C.89.E5.9B.9E.E8.B0.83.E7.AD.89.EF.BC.89");
            d("YSDK_TIPS", "***************************************************************");
        }

    }

    /**
     * Written under YSDK_CHECK, like printPayInitFailedTips.
     */
    public static void printQqInitFailedTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_CHECK", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_CHECK",
                    "* QQ 模块初始化失败，如果没有接入QQ模块，则不用关注，如果接入QQ模块，请确认ysdkconf.ini中手Q的appid信息是否配置正确");
            d("YSDK_CHECK", "***************************************************************");
        }
    }

    /**
     * This is the longest box. Every line is gated by a single test-mode check, so the box is
     * either printed whole or not at all.
     */
    public static void printMidasPayTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* 目前YSDK的支付使用米大师，支付过程中可能会遇到以下问题，请游戏关注：");
            d("YSDK_TIPS",
                    "* （1）由于米大师SDK的兼容性问题，在部分机型上，可能会遇到充值成功以后，无法正常弹出或者无法弹出完整支付成功界面或者，没有收到回调的问题，此时充值已经到账，建议应用触发查余额逻辑拉取余额解决。");
            d("YSDK_TIPS",
                    "* （2）由于第三方支付的实现方式的原因，游戏可能会遇到充值成功以后，没有收到成功回调的问题。通过下面的地址了解：");
            d("YSDK_TIPS",
                    "*     游戏币托管模式充值注意事项：http://wiki.open.qq.com/wiki/%E6%B8%B8%E6%88%8F%E6%8E%A5%E5%85%A5%E7%B1%B3%E5%A4%A7%E5%B8%88%E6%B5%81%E7%A8%8B#2.2.2_.E6.B3.A8.E6.84.8F.E4.BA.8B.E9.A1.B9");
            d("YSDK_TIPS",
                    "* （3）游戏在如果使用过老版本YSDK，集成过TencentPay.apk的，在更新到1.2.2版本以上时，切记删除该apk。负责会导致拉起支付时有如下提示：");
            d("YSDK_TIPS",
                    "*     需要注册以下Activity的权限但是未按要求注册：");
            d("YSDK_TIPS",
                    "*     com.tencent.midas.qq.APMidasQQWalletActivity");
            d("YSDK_TIPS",
                    "*     com.tencent.midas.proxyactivity.APMidasPayProxyActivity");
            d("YSDK_TIPS",
                    "*     com.tencent.midas.wx.APMidasWXPayActivity");
            d("YSDK_TIPS", "***************************************************************");
        }

    }

    public static void printRelationNotifyTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* RelationNotify 主要返回获取用户个人信息或者关系链相关的信息,回调设置请参考YSDK Demo");
            d("YSDK_TIPS",
                    "* RelationNotify 中对应回调内容以及flag说明请参照：http://wiki.open.qq.com/wiki/YSDK_Android_%E5%B8%B8%E9%87%8F%E6%9F%A5%E8%AF%A2");
            d("YSDK_TIPS", "***************************************************************");
        }

    }

    /**
     * Prints the header and start message but no bottom border; printSelfCheckEnd supplies that.
     */
    public static void printSelfCheckStart() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_CHECK", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_CHECK",
                    "*   SDK"
                            + "自检模块检测开始,"
                            + "游戏可以结合日志信息确认对应配置是否正确"
                            + "   *");
        }
    }

    /**
     * Ungated. The toast text repeats the English line from the log without the trailing
     * exclamation mark.
     */
    public static void printTestVersionTips() {
        d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
        d("YSDK_TIPS", "* This is a test version for YSDK!");
        d("YSDK_TIPS", "* 该版本非YSDK正式版本，游戏可以使用该版本定位问题、调试等，但是不可使用该版本正式上线，上线时请使用官网下载的SDK");
        d("YSDK_TIPS",
                "* YSDK 下载地址：http://wiki.open.qq.com/wiki/YSDK%E4%B8%8B%E8%BD%BD");
        d("YSDK_TIPS", "***************************************************************");
        showToast("This is a test version for YSDK", false);
    }

    public static void printWechatLoginTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* 游戏接入过程中，如果遇到微信登录无回调、无法拉起微信等错误，请按照下面的检查步骤检查");
            d("YSDK_TIPS",
                    "* 微信登录异常检查步骤：http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#7.2_.E5.BE.AE.E4.BF.A1.E7.99.BB.E5.BD.95.E4.B8.8D.E4.BA.86.E6.A3.80.E6.9F.A5.E6.AD.A5.E9.AA.A4");
            d("YSDK_TIPS", "***************************************************************");
        }

    }

    /**
     * Although this is an init-failure tip like printPayInitFailedTips and printQqInitFailedTips,
     * it logs under YSDK_TIPS rather than YSDK_CHECK. Filtering on YSDK_CHECK will not show it.
     */
    public static void printWechatInitFailedTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* 微信模块初始化失败，如果没有接入微信模块，则不用关注，如果接入微信模块，请确认ysdkconf.ini中微信的appid信息是否配置正确");
            d("YSDK_TIPS", "***************************************************************");
        }
    }

    public static void printWakeupNotifyTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* WakeupNotify 仅仅返回本次应用启动的信息，不会返回登录信息，登录信息请关注onLoginNotify,回调设置请参考YSDK Demo");
            d("YSDK_TIPS",
                    "* WakeupNotify中对应回调内容以及flag说明请参照：http://wiki.open.qq.com/wiki/YSDK_Android_%E5%B8%B8%E9%87%8F%E6%9F%A5%E8%AF%A2");
            d("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * Gated on test mode and called from showTips. It quotes the exact anti log line so developers
     * can recognise it when it repeats.
     */
    public static void printAntiLogTips() {
        if (YsdkCore.getInstance().isTestMode()) {
            d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
            d("YSDK_TIPS",
                    "* YSDK 在运行过程中没秒钟都会有一行下面的日志打印，该日志不影响YSDK以及游戏的任何功能，无需关注");
            d("YSDK_TIPS", "* E/anti: anti once");
            d("YSDK_TIPS", "***************************************************************");
        }
    }

    /**
     * Called by YsdkCore at the end of init, only when debug mode is on. Always logs and toasts.
     */
    public static void showDebugTips() {
        d("YSDK_TIPS", "******************* 游戏接入过程中请重点关注  *********************");
        d("YSDK_TIPS", "* YSDK 调试模式(YSDK_DEBUG)已开启,上线前请关闭");
        d("YSDK_TIPS", "***************************************************************");
        showToast("YSDK 调试模式已开启,上线前请关闭！", false);
    }

    /**
     * Called by YsdkCore at the end of every init. Both tips check test mode themselves, so
     * nothing is printed outside test mode.
     */
    public static void showTips() {
        // Runs the beacon box first and the anti-log box second, so in test mode the two boxes
        // always appear in that order.
        showBeaconTips();
        printAntiLogTips();
    }

}
