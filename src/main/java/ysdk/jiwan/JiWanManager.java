/*
 * Detects at start-up whether the app runs in a host sandbox and adapts login and payment to it.
 * init asks a content provider for launch parameters, stores them as JiWanLaunchInfo with a
 * non-sandbox fallback, and reconciles the cached login. handleLoginRet later saves or clears the
 * cached uin in shared preferences. The sandbox flag decides whether buyGoods, recharge and
 * checkPlatformRequirement act; before init runs, launchInfo is null and every check treats the
 * app as not sandboxed.
 */
package ysdk.jiwan;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import app.common.DialogUtils;
import app.common.PrefsUtils;
import login.LoginManager;
import app.pay.H5PayDialog;
import app.stat.EventType;
import app.stat.StatReporter;
import log.Logger2;
import res.ResourceUtil;

public class JiWanManager {
    private static volatile JiWanManager instance;
    private JiWanLaunchInfo launchInfo;

    private JiWanManager() {
    }

    public static JiWanManager getInstance() {
        if (instance == null) {
            synchronized (JiWanManager.class) {
                if (instance == null) {
                    instance = new JiWanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty string without a plugin context, which checkLoginCache treats as no cached
     * uin.
     */
    private String readCachedUin() {
        Context context = YsdkCore.getInstance().getPluginContext();
        if (context == null) {
            return "";
        }
        return PrefsUtils.getString(context.getSharedPreferences("", Context.MODE_PRIVATE), "", "");
    }

    /**
     * Does nothing without a plugin context.
     */
    private void writeCachedUin(String uin) {
        Context context = YsdkCore.getInstance().getPluginContext();
        if (context == null) {
            return;
        }
        PrefsUtils.putString(context.getSharedPreferences("", Context.MODE_PRIVATE), "", uin);
    }

    /**
     * If the launch info disables cache use, the user is logged out. With no cached uin nothing
     * happens. With a cached uin, logout happens only when the launch uin is non-empty and
     * differs: cached "A" with launch uin "B" logs out, while an empty launch uin keeps the
     * session.
     */
    private void checkLoginCache(JiWanLaunchInfo jiWanLaunchInfo) {
        Logger2.info("", "judgeLoginCache");
        if (jiWanLaunchInfo == null) {
            return;
        }
        if (!jiWanLaunchInfo.useLoginCache) {
            Logger2.info("", "judgeLoginCache not use cache");
            LoginManager.getInstance().logout();
            return;
        }
        String cachedUin = readCachedUin();
        if (TextUtils.isEmpty(cachedUin)) {
            Logger2.info("", "judgeLoginCache not cache");
        } else if (!TextUtils.isEmpty(jiWanLaunchInfo.uin) && !jiWanLaunchInfo.uin.equals(cachedUin)) {
            Logger2.info("", "judgeLoginCache uin not equals > logout");
            LoginManager.getInstance().logout();
        }
    }

    private void reportSandboxNotSupported() {
        UserLoginRet userLoginRet = new UserLoginRet();
        LoginManager.getInstance().fillLoginRet(userLoginRet);
        StatReporter.reportWithType("YSDK_Jw_Sanbox_Not_Support_Client_Buy", 1, "jiwan sanbox not support client buy", userLoginRet.platform, userLoginRet.open_id, null, System.currentTimeMillis() / 1000, true, EventType.Default, "");
    }

    /**
     * Without a goods token URL the H5 dialog cannot be used, so the user gets a toast, a stat
     * event is reported, and the listener is never called.
     */
    private void buyGoodsFromClient(PayBuyGoodsPara payBuyGoodsPara, PayListener payListener) {
        if (TextUtils.isEmpty(payBuyGoodsPara.goodsTokenUrl)) {
            Logger2.info("", "buyGoodsFromH5 暂不支持道具直购客户端下单");
            Toast.makeText(YsdkCore.getInstance().getPluginContext(), YsdkCore.getInstance().getPluginContext().getText(ResourceUtil.getStringIdByName("com_tencent_ysdk_not_support_buy_goods_by_client_toast")), Toast.LENGTH_LONG).show();
            reportSandboxNotSupported();
            return;
        }
        DialogUtils.show(H5PayDialog.createBuyDialog(YsdkCore.getInstance().getCurrentActivity(), payBuyGoodsPara, payListener));
    }

    private void rechargeFromClient(String rechargeParam, String rechargeValue, PayListener payListener) {
        DialogUtils.show(H5PayDialog.createRechargeDialog(YsdkCore.getInstance().getCurrentActivity(), rechargeParam, rechargeValue, payListener));
    }

    /**
     * Only login type 0 is handled. A successful result (ret 0) after init stores the launch uin;
     * a failed one, or one before init, writes an empty uin, which clears the cache for the next
     * checkLoginCache.
     */
    public void handleLoginRet(UserLoginRet userLoginRet) {
        String uin;
        Logger2.info("", "handleLoginRet");
        if (userLoginRet == null) {
            return;
        }
        if (userLoginRet.getLoginType() != 0) {
            return;
        }
        if (userLoginRet.ret != 0 || this.launchInfo == null) {
            Logger2.info("", "handleLoginRet clear uin cache");
            uin = "";
        } else {
            Logger2.info("", "handleLoginRet save uin cache");
            uin = this.launchInfo.uin;
        }
        writeCachedUin(uin);
    }

    /**
     * Returns true, after showing a toast, only in sandbox mode for a non-null platform other than
     * ePlatform.QQ; every other case returns false with no toast.
     */
    public boolean checkPlatformRequirement(ePlatform platform) {
        if (this.launchInfo == null || !this.launchInfo.sandbox || platform == null || platform == ePlatform.QQ) {
            return false;
        }
        Toast.makeText(YsdkCore.getInstance().getCurrentActivity(), YsdkCore.getInstance().getPluginContext().getText(ResourceUtil.getStringIdByName("com_tencent_ysdk_please_use_qq_login_toast")), Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * False means not sandboxed and nothing was done; in sandbox mode the request always goes to
     * the H5 flow and true is returned, even when that flow rejects it.
     */
    public boolean buyGoods(PayBuyGoodsPara payBuyGoodsPara, PayListener payListener) {
        if (!isSandbox()) {
            return false;
        }
        Logger2.info("", "buyGoodsFromH5");
        buyGoodsFromClient(payBuyGoodsPara, payListener);
        return true;
    }

    /**
     * Same contract as buyGoods, opening the H5 recharge dialog.
     */
    public boolean recharge(String rechargeParam, String rechargeValue, PayListener payListener) {
        if (!isSandbox()) {
            return false;
        }
        Logger2.info("", "rechargeFromH5");
        rechargeFromClient(rechargeParam, rechargeValue, payListener);
        return true;
    }

    public void init() {
        Logger2.info("", "init");
        Bundle bundle = null;
        // A failing provider call is only logged; bundle stays null and the default is used.
        try {
            bundle = YsdkCore.getInstance().getPluginContext().getContentResolver().call(Uri.parse("content://com.tencent.mobileqq.minibox_provider"), "getYSDKLoginParams", null, null);
        } catch (Exception e) {
            Logger2.info("", "jiwan module init fail " + e.getMessage());
        }
        if (bundle != null) {
            this.launchInfo = new JiWanLaunchInfo(true, bundle.getBoolean("keep_login_status"), bundle.getString("user_id"));
        } else {
            Logger2.info("", "init params not found");
            // The default turns both sandbox and cache use off, so the checkLoginCache call below
            // logs the user out.
            this.launchInfo = JiWanLaunchInfo.DEFAULT;
        }
        checkLoginCache(this.launchInfo);
    }

    public boolean isSandbox() {
        return this.launchInfo != null && this.launchInfo.sandbox;
    }

    /**
     * Fields are set only by the constructor; any bundle from the provider marks the run as
     * sandboxed.
     */
    private static class JiWanLaunchInfo {
        private static final JiWanLaunchInfo DEFAULT = new JiWanLaunchInfo(false, false, "");
        private boolean sandbox;
        private boolean useLoginCache;
        private String uin;

        public JiWanLaunchInfo(boolean sandbox, boolean useLoginCache, String uin) {
            this.sandbox = sandbox;
            this.useLoginCache = useLoginCache;
            this.uin = uin;
        }

        @Override
        public String toString() {
            return "JiWanLaunchInfo{isUseLoginCache=" + this.useLoginCache + "" + this.uin + '\'' + ", isSanbox=" + this.sandbox + '}';
        }
    }
}
