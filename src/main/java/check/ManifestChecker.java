/*
 * Checks that the host app's manifest, read through PackageManager using the YsdkCore context,
 * declares the payment activities and permissions the SDK needs, and logs a warning for each
 * mismatch. checkAll gets the context and package name once and passes them to one checker per
 * activity. Each checker looks up its component with getActivityInfo, runs the inherited
 * ManifestCheckBase checks and its own attribute tests, and sends failures to reportError or
 * reportDocLink. checkPermissions is a separate entry point that compares requested permissions
 * against a fixed list. A NameNotFoundException from a lookup is caught and logged as an error
 * instead of propagating.
 */
package check;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.Arrays;
import java.util.List;

import log.Logger2;

import module.ManifestCheckBase;

public class ManifestChecker extends ManifestCheckBase {

    /**
     * Reads the app's own PackageInfo with GET_PERMISSIONS and reports each listed permission
     * missing from requestedPermissions, one error per missing entry. An app requesting only
     * INTERNET gets four reports. Matching is exact string equality through List.contains.
     */
    protected static void checkPermissions() {
        String[] permissions = new String[]{
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_WIFI_STATE"
        };

        PackageManager pm = YsdkCore.getInstance().getContext().getPackageManager();
        String packageName = YsdkCore.getInstance().getContext().getPackageName();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            // Arrays.asList wraps the array as a fixed-size view so that contains can be used; the
            // array itself is left as is.
            List<String> permissionFromAppList = Arrays.asList(pi.requestedPermissions);
            for (int i = 0; i < permissions.length; i++) {
                if (!permissionFromAppList.contains(permissions[i])) {
                    reportError("Missing Android Permission " + permissions[i]);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be resolved, no permission is checked one by one and a single
            // parse error is reported instead.
            e.printStackTrace();
            reportError("Parse Android Permission error");
        }
    }

    /**
     * Requires the JS-bridge activity to be declared, to pass the inherited attribute check and to
     * have a soft input mode of stateAlwaysHidden.
     */
    private static void checkWebJsBridgeActivity(Context context, String packageName) {
        try {
            ActivityInfo webJsBridgeActivityInfo = context.getPackageManager().getActivityInfo(
                    new ComponentName(packageName, "com.tencent.midas.jsbridge.APWebJSBridgeActivity"),
                    PackageManager.GET_META_DATA);

            if (!checkActivityAttributes(webJsBridgeActivityInfo, "com.tencent.midas.jsbridge.APWebJSBridgeActivity")) {
                // A false result from the inherited check adds only the documentation warning
                // here; this method logs no message of its own for it.
                reportDocLink();
            }

            // The whole softInputMode value is compared, and it holds both state and adjust bits.
            // A declaration passes only when stateAlwaysHidden is declared with no adjust flag
            // combined.
            if (webJsBridgeActivityInfo.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) {
                reportError("AndroidMainfest: the windowSoftInputMode of "
                        + "com.tencent.midas.jsbridge.APWebJSBridgeActivity" + " must be :stateAlwaysHidden");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            reportError("AndroidMainfest: activity: " + "com.tencent.midas.jsbridge.APWebJSBridgeActivity" + "has not been declared in AndroidMainfest.xml !");
        }
    }

    /**
     * Runs the activity checks in a fixed order. Each one catches its own lookup failure, so an
     * undeclared activity does not stop the checks after it.
     */
    protected static void checkAll() {
        Context context = YsdkCore.getInstance().getContext();
        String packageName = context.getPackageName();

        // 检查声明的 Activity
        checkPayProxyActivity(context, packageName);
        checkWXPayActivity(context, packageName);
        checkQQWalletActivity(context, packageName);
        checkWebJsBridgeActivity(context, packageName);
    }

    /**
     * The registration check, applyActivityDefaults and the attribute check all work on the same
     * ActivityInfo object, in that order. Keep this sequence when adding steps, because the
     * attribute check runs after the inherited defaults step.
     */
    private static void checkPayProxyActivity(Context context, String packageName) {
        try {
            // 检查声明的 Activity
            ActivityInfo proxyActivityInfo = context.getPackageManager().getActivityInfo(
                    new ComponentName(packageName, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity"),
                    PackageManager.GET_META_DATA);

            // 检查 activity 是否声明(代理)
            if (!checkActivityRegistered(proxyActivityInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity")) {
                reportDocLink();
            }

            applyActivityDefaults(proxyActivityInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity");

            if (!checkActivityAttributes(proxyActivityInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity")) {
                reportDocLink();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            reportError("AndroidMainfest: activity: " + "com.tencent.midas.proxyactivity.APMidasPayProxyActivity" + "has not been declared in AndroidMainfest.xml !");
        }
    }

    /**
     * Every specific error is followed by the same documentation warning, so a checker that fails
     * twice logs the warning twice.
     */
    private static void reportError(String error) {
        logCheckError(error);
        reportDocLink();
    }

    /**
     * Logs a fixed notice and a documentation link at warn level under the YSDK_CHECK tag. It says
     * nothing about which check failed, so callers log the specific message first.
     */
    private static void reportDocLink() {
        Logger2.warn("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您支付接入相关配置错误,请通过下面的链接检查确认：");
        Logger2.warn("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E6%94%AF%E4%BB%98%EF%BC%88Midas%EF%BC%89%E6%8E%A5%E5%85%A5#2.1_Midas.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
    }

    /**
     * Has the most requirements of the checkers: declared, registered, passing the attribute
     * check, launchMode singleTop, exported, and matched by intents using the fixed qwallet
     * scheme.
     */
    private static void checkQQWalletActivity(Context context, String packageName) {
        try {
            // 检查声明的 Activity
            ActivityInfo qqWalletActivityInfo = context.getPackageManager().getActivityInfo(
                    new ComponentName(packageName, "com.tencent.midas.qq.APMidasQQWalletActivity"),
                    PackageManager.GET_META_DATA);

            // 检查 activity 是否声明
            if (!checkActivityRegistered(qqWalletActivityInfo, "com.tencent.midas.qq.APMidasQQWalletActivity")) {
                reportDocLink();
            }

            if (!checkActivityAttributes(qqWalletActivityInfo, "com.tencent.midas.qq.APMidasQQWalletActivity")) {
                reportDocLink();
            }

            if (qqWalletActivityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                reportError("AndroidMainfest: the launchMode of " + "com.tencent.midas.qq.APMidasQQWalletActivity" + " must be singleTop");
            }

            if (!qqWalletActivityInfo.exported) {
                reportError("AndroidMainfest: the exported of " + "com.tencent.midas.qq.APMidasQQWalletActivity" + " must be true");
            }

            // 检查 IntentFilter
            Intent intent = new Intent();
            // The first probe carries only the data URI, so it tests the scheme alone.
            intent.setData(Uri.parse("qwallet100703379://"));

            if (!checkIntentFilter(intent, "com.tencent.midas.qq.APMidasQQWalletActivity")) {
                reportError("AndroidMainfest: android:scheme of " + "com.tencent.midas.qq.APMidasQQWalletActivity"
                        + "  must be the same as qwallet100703379");
            }

            // Action and categories are then added to the same Intent. The second probe therefore
            // tests scheme, VIEW action and the DEFAULT and BROWSABLE categories together.
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            if (!checkIntentFilter(intent, "com.tencent.midas.qq.APMidasQQWalletActivity")) {
                reportError("AndroidMainfest: " + "com.tencent.midas.qq.APMidasQQWalletActivity" + " Category Error");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            reportError("AndroidMainfest: activity: " + "com.tencent.midas.qq.APMidasQQWalletActivity" + "has not been declared in AndroidMainfest.xml !");
        }
    }

    /**
     * Requires the WX pay activity to be declared, to pass the inherited attribute check and to be
     * exported. It has no registration, launchMode or intent-filter check.
     */
    private static void checkWXPayActivity(Context context, String packageName) {
        try {
            ActivityInfo wxPayActivityInfo = context.getPackageManager().getActivityInfo(
                    new ComponentName(packageName, "com.tencent.midas.wx.APMidasWXPayActivity"),
                    PackageManager.GET_META_DATA);

            if (!checkActivityAttributes(wxPayActivityInfo, "com.tencent.midas.wx.APMidasWXPayActivity")) {
                reportDocLink();
            }

            if (!wxPayActivityInfo.exported) {
                reportError("AndroidMainfest: the exported of " + "com.tencent.midas.wx.APMidasWXPayActivity" + " must be true");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            reportError("AndroidMainfest: activity: " + "com.tencent.midas.wx.APMidasWXPayActivity" + "has not been declared in AndroidMainfest.xml !");
        }
    }
}
