/*
 * Implements the pay service on top of the Midas payment API. The four purchase entry points
 * (buyGoods, recharge, buyGoodsByCode, buyItem) check a server-controlled enable flag, then post a
 * message to a Handler on the core looper, which runs the matching buyGoodsAsync or rechargeAsync.
 * Those methods read the login record, run checkCloudPayEnv, fill a Midas request with session
 * data and launch it through the Midas API or, in sandbox mode, through PayCallbackHandler.
 * MidasPayCallback turns each Midas response into a PayRet, broadcasts it locally, reports
 * statistics and passes it to notifyPay, which also goes through the Handler, so listeners run on
 * the looper thread. init must run first, because it creates the Handler and registers the login
 * listener whose successful logins trigger Midas initialization.
 */
package check;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.MidasLogCallbackImpl;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;
import com.tencent.ysdk.shell.framework.network.RequestManager;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import com.tencent.ysdk.shell.framework.tips.UsageTips;

import app.pay.PayService;
import app.user.PlatformUtils;
import app.pritedor.PriteDorUserManager;
import app.stat.EventType;
import app.stat.StatContext;
import app.stat.StatReporter;
import app.pipe.PipeConnection;
import msgbox.MsgBoxProxy;
import zennorio.login.CgInfo;
import zennorio.login.LaunchRecordHelper;
import zennorio.login.YybInfo;
import sandbox.pay.MidasOfferIdRequest;
import sandbox.pay.MidasOfferIdResponse;
import ysdk.jiwan.JiWanManager;
import log.Logger2;
import util.StringUtils;
import module.BaseUserModule;
import zenvario.ZenvaRioTimer;
import sandbox.AppConfig;
import sandbox.PayCallbackHandler;
import broadcast.LocalBroadcaster;
import sign.Signer;
import login.LoginManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PayModule extends BaseUserModule implements PayService {
    /**
     * Created in init. Every message-posting method dereferences it, so init must run before any
     * purchase call or notifyPay.
     */
    private Handler handler = null;

    /**
     * Server switch set by notifyMessage. When false, checkPayEnabled rejects the four purchase
     * entry points without notifying their listeners.
     */
    private boolean payEnabled = true;
    /**
     * Message shown by checkPayEnabled when payment is off. When null, nothing is shown.
     */
    private MsgItem msgBoxItem = null;

    /**
     * Outcome of checkCloudPayEnv. A code of 0 lets payment proceed. Any other code becomes the
     * PayRet flag, and the message becomes its msg.
     */
    private static class PayCheckResult{
        int code;
        String message;

        public PayCheckResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public PayModule() {
        this.moduleName = "pay";
    }

    private boolean isSupported() {
        return true;
    }

    /**
     * Gate for every purchase entry point. When payment is disabled, it reports a YSDK_Pay_Disable
     * event, shows the stored message item if there is one and returns false. The caller then
     * returns without ever calling its PayListener.
     */
    private boolean checkPayEnabled() {
        if (!this.isSupported()) {
            return false;
        }
        if (payEnabled) {
            return true;
        }
        reportPayEvent("YSDK_Pay_Disable", -1, "Pay is disable by Server", null, System.currentTimeMillis());
        if (msgBoxItem != null) {
            MsgBoxProxy.getInstance().showMsgBoxObj(msgBoxItem);
        }
        return false;
    }

    @Override
    public String getProductId(boolean isCanChange, PayItem goods, String accountBalance, String appMetadata) {
        Logger2.info("YSDK_PAY", "buyGoods getPayProductId");
        return buildSignedParams(isCanChange, goods,
                AppConfig.isSandbox() ? AppConfig.getSandboxOfferId() : accountBalance, appMetadata);
    }

    @Override
    public void init() {
        // The base class init runs first. Everything after it is wrapped so that any exception is
        // only printed and init still returns normally.
        super.init();
        try {
            // The Handler is bound to looper 0 of the core. All queued pay work and all listener
            // notifications therefore run on that looper's thread, one message at a time.
            Looper looper = YsdkCore.getInstance().getLooper(0);
            handler = new PayHandler(looper);
            // Registers for login results. A successful login posts message 1, which initializes
            // Midas with that login's session.
            LoginManager.addLoginListener(new LoginListener());
            // Test mode selects the Midas "test" environment with logging on. Otherwise the
            // "release" environment is used with logging off.
            if (YsdkCore.getInstance().isTestMode()) {
                Logger2.info("YSDK_PAY", "YSDK Pay init to test");
                APMidasPayAPI.setLogEnable(true);
                APMidasPayAPI.setEnv("test");
            } else {
                Logger2.info("YSDK_PAY", "YSDK Pay init to release");
                APMidasPayAPI.setLogEnable(false);
                APMidasPayAPI.setEnv("release");
            }

            APMidasPayAPI.setLogCallback(MidasLogCallbackImpl.class);

            // In sandbox mode only, binds with BIND_AUTO_CREATE to a pipe service in another app
            // package, using the shared PipeConnection instance.
            if (AppConfig.isSandbox()) {
                Intent intent = new Intent();
                intent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
                intent.setPackage("com.tencent.android.qqdownloader");
                YsdkCore.getInstance().getContext().bindService(intent, PipeConnection.getInstance(), Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        ManifestChecker.checkPermissions();
        ManifestChecker.checkAll();
    }

    @Override
    public void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        Logger2.info("YSDK_PAY", "buyGoods send start");
        if (!this.checkPayEnabled()) {
            return;
        }

        // The request is only queued here. Validation, the login check and the Midas launch all
        // happen later in buyGoodsAsync on the handler thread (message 4).
        BuyGoodsMessage msg = new BuyGoodsMessage();
        msg.para = para;
        msg.listener = listener;
        Message message = Message.obtain(handler, 4, msg);
        handler.sendMessage(message);
    }

    public void buyGoodsAsync(PayBuyGoodsPara para, PayListener listener) {
        // The tag set here is read back as "buyType" by reportPayEvent and addCommonParams, so
        // later reports on this path are labelled buygoods.
        StatContext.setTag("buygoods");
        Logger2.info("YSDK_PAY", "buyGoodsAsync start，" + " zoneId：" + para.zoneId);
        Logger2.info("YSDK_PAY", "buyGoodsAsync start，" + " unit：" + para.unit);
        Logger2.info("YSDK_PAY", "buyGoodsAsync start，" + " isShowNum：" + para.isShowNum);
        Logger2.info("YSDK_PAY", "buyGoodsAsync start，" + " payChannel：" + para.payChannel);
        Logger2.info("YSDK_PAY", "buyGoodsAsync start，" + " isCanChange：" + para.isCanChange);
        // Without a current Activity, this returns after printing a usage tip. The listener is not
        // notified on this path.
        if (YsdkCore.getInstance().getCurrentActivity() == null) {
            Logger2.warn("YSDK_PAY", "YSDK Activity is null");
            UsageTips.printPayContextNullTips();
            return;
        }

        // When JiWanManager reports that it has handled the purchase, the Midas flow and its
        // statistics are skipped entirely.
        if (JiWanManager.getInstance().buyGoods(para, listener)) {
            return;
        }

        UsageTips.printMidasPayTips();
        UserLoginRet loginRet = LoginManager.getInstance().getLoginRecord();
        Logger2.info("YSDK_PAY", loginRet.toString());

        PayCheckResult result = this.checkCloudPayEnv(loginRet);
        int code = result.code;
        if (code == 0) {
            // Even after the environment check passes, the login record itself must be a success
            // (ret 0, flag 0). Otherwise the listener gets ret 1, flag 3100 and a message with the
            // login's msg appended.
            if (loginRet.ret == 0 && loginRet.flag == 0) {
                APMidasGoodsRequest request = new APMidasGoodsRequest();
                // Copies offer id, open id, pay token and the platform-specific session type and
                // id into the request before the purchase fields are set.
                fillRequestSession(loginRet, request);
                request.zoneId = para.zoneId;
                request.mallType = para.mallType;
                request.tokenType = para.tokenType;
                // An empty product id leaves the request's own default in place. This matters for
                // buyGoodsByCode, which sends a goodsTokenUrl instead.
                if (!StringUtils.isEmpty(para.prodcutId)) {
                    Logger2.debug("prodcutId:" + para.prodcutId);
                    request.prodcutId = para.prodcutId;
                }
                request.goodsTokenUrl = para.goodsTokenUrl;
                request.isCanChange = para.isCanChange;
                if (para.resData != null) {
                    request.resData = para.resData;
                } else {
                    Logger2.notice("resData is null");
                }

                if (!StringUtils.isEmpty(para.reserv)) {
                    Logger2.debug("reserv:" + para.reserv);
                    request.reserv = para.reserv;
                }
                // An empty or null unit is normalized to "". Likewise, payChannel is normalized to
                // "" below.
                if (StringUtils.isEmpty(para.unit)) {
                    Logger2.debug("bad unit:" + para.unit);
                    request.setUnit("");
                } else {
                    request.setUnit(para.unit);
                }
                request.setShowNum(para.isShowNum);
                if (StringUtils.isEmpty(para.payChannel)) {
                    Logger2.debug("bad payChannel:" + para.payChannel);
                    request.setPayChannel("");
                } else {
                    request.setPayChannel(para.payChannel);
                }
                // Only a positive logo value is copied. Zero or negative leaves the request's
                // default.
                if (para.gameLogo > 0) {
                    Logger2.debug("game logo:" + para.gameLogo);
                    request.gameLogo = para.gameLogo;
                }
                // Both routes get a fresh MidasPayCallback that carries ysdkExt and the listener,
                // so the result reaches the same caller whichever route is taken.
                if (AppConfig.isSandbox()) {
                    PayCallbackHandler.getInstance().sendPayRequest(request, this.new MidasPayCallback(para.ysdkExt, listener));
                } else {
                    APMidasPayAPI.launchPay(YsdkCore.getInstance().getCurrentActivity(), request, this.new MidasPayCallback(para.ysdkExt, listener));
                }
            } else {
                PayRet ret = new PayRet();
                ret.ret = 1;
                ret.flag = 3100;
                ret.msg = "recharge check login record invalid;" + loginRet.msg;
                ret.platform = loginRet.platform;
                ret.ysdkExtInfo = para.ysdkExt;
                notifyPay(listener, ret);
            }
        } else {
            // On this path the message box shows the check code, the listener is told with
            // payState -1 and the check code as flag, and the result is reported to statistics.
            showNoPayMessage("" + result.code);
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.payState = -1;
            ret.flag = result.code;
            ret.msg = result.message;
            ret.platform = loginRet.platform;
            ret.ysdkExtInfo = para.ysdkExt;
            notifyPay(listener, ret);
            StatReporter.reportPayResult(ret);
            return;
        }

        // Reached only when the environment check passed, including the invalid-login branch. The
        // click event therefore records loginRet.flag, which is 0 for a launched request and the
        // login's own flag otherwise.
        Map map = new HashMap();
        map.put("zoneId", para.zoneId);
        map.put("tokenType", String.valueOf(para.tokenType));
        map.put("productId", para.prodcutId);
        reportBuyGoods(loginRet.flag, loginRet.msg, map, System.currentTimeMillis(), EventType.Click, "");
    }

    @Override
    @YSDKSupportVersion("1.3.5")
    public void notifyMessage(boolean isEnabled, MsgItem item) {
        // Stores the server decision that checkPayEnabled reads on the next purchase call. A later
        // call overwrites both values.
        payEnabled = isEnabled;
        msgBoxItem = item;
    }

    @Override
    public void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt, PayListener listener) {
        Logger2.info("YSDK_PAY", "recharge start");
        if (!this.checkPayEnabled()) {
            return;
        }

        // In sandbox mode, the recharge is queued only after an offer id and pay key arrive. The
        // token passed to onTokenReady is not used here. If the response lacks either value,
        // nothing is queued and the listener is never called.
        if (AppConfig.isSandbox()) {
            this.requestMidasOfferId(new PayModule.TokenCallback() {
                @Override
                public void onTokenReady(String token) {
                    PayModule.this.sendRechargeMessage(zoneId, saveValue, isCanChange, resData, ysdkExt, listener);
                }
            });
        } else {
            PayModule.this.sendRechargeMessage(zoneId, saveValue, isCanChange, resData, ysdkExt, listener);
        }
    }

    /**
     * Packs the arguments into a RechargeMessage and posts it as message 3, so rechargeAsync runs
     * on the handler thread.
     */
    private void sendRechargeMessage(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt, PayListener listener) {
        PayModule.RechargeMessage msg = new PayModule.RechargeMessage();
        msg.zoneId = zoneId;
        msg.saveValue = saveValue;
        msg.isCanChange = isCanChange;
        msg.resData = resData;
        msg.ysdkExt = ysdkExt;
        msg.listener = listener;
        Message message = Message.obtain(this.handler, 3, msg);
        this.handler.sendMessage(message);
    }

    public void rechargeAsync(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt, PayListener listener) {
        // Unlike buyGoodsAsync, the JiWanManager hand-off is tried before the stat tag is set and
        // before the Activity check.
        if (JiWanManager.getInstance().recharge(zoneId, saveValue, listener)) {
            return;
        }

        StatContext.setTag("recharge");
        if (YsdkCore.getInstance().getCurrentActivity() == null) {
            Logger2.warn("YSDK_PAY", "YSDK Activity is null");
            UsageTips.printPayContextNullTips();
            return;
        }

        UsageTips.printMidasPayTips();
        UserLoginRet loginRet = LoginManager.getInstance().getLoginRecord();
        Logger2.info("YSDK_PAY", loginRet.toString());

        PayCheckResult result = this.checkCloudPayEnv(loginRet);
        int code = result.code;
        if (code == 0) {
            if (loginRet.ret == 0 && loginRet.flag == 0) {
                // Recharge uses a game request carrying saveValue, where buy-goods uses a goods
                // request. The session fields are filled the same way.
                APMidasBaseRequest request = new APMidasGameRequest();
                fillRequestSession(loginRet, request);
                request.zoneId = zoneId;
                request.saveValue = saveValue;
                request.isCanChange = isCanChange;
                request.resData = resData;
                // Chooses the same sandbox or Midas route as buyGoodsAsync, with a callback that
                // carries ysdkExt and the listener.
                if (AppConfig.isSandbox()) {
                    PayCallbackHandler.getInstance().sendPayRequest(request, this.new MidasPayCallback(ysdkExt, listener));
                } else {
                    APMidasPayAPI.launchPay(YsdkCore.getInstance().getCurrentActivity(), request, this.new MidasPayCallback(ysdkExt, listener));
                }
            } else {
                PayRet ret = new PayRet();
                ret.ret = 1;
                ret.flag = 3100;
                ret.msg = "recharge check login record invalid;" + loginRet.msg;
                ret.platform = loginRet.platform;
                ret.ysdkExtInfo = ysdkExt;
                notifyPay(listener, ret);
            }
        } else {
            // As on the buy-goods path, a failed environment check notifies the listener, with
            // payState -1 and the check code as flag.
            showNoPayMessage("" + result.code);
            PayRet ret = new PayRet();
            ret.payState = -1;
            ret.ret = 1;
            ret.flag = result.code;
            ret.msg = result.message;
            ret.platform = loginRet.platform;
            ret.ysdkExtInfo = ysdkExt;
            notifyPay(listener, ret);
            StatReporter.reportPayResult(ret);
            return;
        }
        // As on the buy-goods path, this is reached only when the environment check passed. It
        // records zoneId and saveValue under the "recharge" tag.
        Map map = new HashMap();
        map.put("zoneId", zoneId);
        map.put("saveValue", saveValue);
        reportRecharge(loginRet.flag, loginRet.msg, map, System.currentTimeMillis(), EventType.Click, "");
    }

    @Override
    public void buyGoodsByCode(String zoneId, String code, boolean isCanChange, byte[] resData, String ysdkExt, PayListener listener) {
        Logger2.info("YSDK_PAY", "buyGoods with server order start");
        if (!this.checkPayEnabled()) {
            return;
        }
        PayBuyGoodsPara payPara = new PayBuyGoodsPara();
        payPara.zoneId = zoneId;
        payPara.goodsTokenUrl = code;
        payPara.resData = resData;
        payPara.ysdkExt = ysdkExt;
        // Token type 1 marks the server-order flow. startBuyGoods uses 3 for orders signed by this
        // class.
        payPara.tokenType = 1;
        payPara.isCanChange = isCanChange;
        buyGoods(payPara, listener);
    }

    @Override
    public void buyItem(String zoneId, PayItem goods, String accountBalance, byte[] resData, boolean isCanChange, String appMetadata, String ysdkExt, PayListener listener) {
        Logger2.info("YSDK_PAY", "buyGoods with sdk order start");
        if (!this.checkPayEnabled()) {
            return;
        }

        // In sandbox mode, the pay key received replaces accountBalance. getProductId then
        // substitutes the sandbox offer id in any case. If the offer id request returns incomplete
        // data, the purchase never starts.
        if (AppConfig.isSandbox()) {
            this.requestMidasOfferId(new PayModule.TokenCallback() {
                @Override
                public void onTokenReady(String token) {
                    PayModule.this.startBuyGoods(zoneId, goods, token, resData, isCanChange, appMetadata, ysdkExt, listener);
                }
            });
        } else {
            this.startBuyGoods(zoneId, goods, accountBalance, resData, isCanChange, appMetadata, ysdkExt, listener);
        }

    }

    /**
     * Turns a PayItem into a signed product id and submits it with tokenType 3. The goods unit is
     * carried over so buyGoodsAsync can set it on the request.
     */
    private void startBuyGoods(String zoneId, PayItem goods, String accountBalance, byte[] resData, boolean isCanChange, String appMetadata, String ysdkExt, PayListener listener) {
        // appMetadata is what gets signed. The caller's ysdkExt is only echoed back in PayRet.
        String productId = this.getProductId(isCanChange, goods, accountBalance, appMetadata);
        Logger2.debug("producId:" + productId);
        PayBuyGoodsPara payPara = new PayBuyGoodsPara();
        payPara.zoneId = zoneId;
        payPara.resData = resData;
        payPara.ysdkExt = ysdkExt;
        // Token type 3 tells buyGoodsAsync that prodcutId holds the signed query string built
        // below.
        payPara.tokenType = 3;
        payPara.prodcutId = productId;
        payPara.isCanChange = isCanChange;
        payPara.unit = goods.unit;
        buyGoods(payPara, listener);
    }

    /**
     * Builds the query string payitem, appmode, goodsmeta, app_metadata and sig. accountBalance is
     * signed but is not itself a key in the output. Arrays.sort compares all five strings, so
     * appMetadata and accountBalance must be non-null.
     */
    private String buildSignedParams(boolean isCanChange, PayItem goods, String accountBalance, String appMetadata) {
        String name = goods.name;
        int price = goods.price;
        String desc = goods.desc;
        String count = String.valueOf(goods.num);
        String appMode = "1";
        String payItem = "";
        String goodsMeta = "";
        // String.valueOf of an int is never empty, so the else branch is not taken. appMode ends
        // up "2" when isCanChange is true and "1" otherwise, and count keeps goods.num.
        if (count.length() > 0) {
            if (isCanChange) {
                appMode = "2";
            } else {
                appMode = "1";
            }
        } else {
            appMode = "2";
            count = "1";
        }

        // Example: id "g1", price 10 and num 2 give payItem "g1*10*2". goodsMeta is name*desc.
        payItem = goods.id + "*" + price + "*" + count;
        goodsMeta = name + "*" + desc;

        // sorted before concatenation so the signature does not depend on parameter order
        String[] orderedParams = new String[]{payItem, appMode, goodsMeta, appMetadata, accountBalance};
        // The five values are sorted by natural String order, where digits come before upper case
        // and upper case before lower case. Example: "1", "5", "Gem*Shiny", "g1*10*2" and "m"
        // concatenate to "15Gem*Shinyg1*10*2m", which is then signed.
        Arrays.sort(orderedParams);

        StringBuilder paramsStr = new StringBuilder();

        for (String param : orderedParams) {
            paramsStr.append(param);
        }

        String unsignedSig = paramsStr.toString();

        Signer signer = new Signer();
        String sig = signer.sign(unsignedSig);
        Map<String, String> out = new HashMap<String, String>();
        out.put("payitem", payItem);
        out.put("appmode", appMode);
        out.put("goodsmeta", goodsMeta);
        out.put("app_metadata", appMetadata);
        out.put("sig", sig);
        // The map is a HashMap, so the order of the query parameters follows its iteration order,
        // not insertion order.
        return mapToQuery((HashMap) out);
    }

    /**
     * Sandbox-only request for a sandbox offer id and pay key. Both are stored in AppConfig before
     * the callback fires. Outside sandbox mode, or when either value in the response is empty, the
     * callback is not called.
     */
    private void requestMidasOfferId(final PayModule.TokenCallback callback) {
        if (!AppConfig.isSandbox()) {
            return;
        }
        MidasOfferIdRequest request = new MidasOfferIdRequest(new ResponseCallback() {
            public void onResponse(MidasOfferIdResponse response) {
                if (!TextUtils.isEmpty(response.payKey) && !TextUtils.isEmpty(response.offerId)) {
                    AppConfig.setSandboxOfferId(response.offerId);
                    AppConfig.setSandboxToken(response.payKey);
                    PayModule.TokenCallback tokenCallback = callback;
                    if (tokenCallback != null) {
                        tokenCallback.onTokenReady(response.payKey);
                    }
                }
            }

            @Override
            public void onResponse(Object response) {
                onResponse((MidasOfferIdResponse) response);
            }
        });
        RequestManager.getInstance().send(request);
    }

    /**
     * Sends a pay statistics event with the current login's platform and open id. When params is
     * given, the common keys are written into that map itself. A failure while adding them is
     * printed, and the event is still sent.
     */
    private void reportPayEvent(String type, int errorCode, String errorMsg, Map params, long time) {
        UserLoginRet loginRet = LoginManager.getInstance().getLoginRecord();
        Map mapStatic;
        if (params != null) {
            mapStatic = params;
        } else {
            mapStatic = new HashMap();
        }
        try {
            mapStatic.put("offerid", YsdkCore.getInstance().getOfferId());
            mapStatic.put("buyType", StatContext.getTag());
            // Records "1" for a visitor login and "0" otherwise, as ZenvaRioTimer reports it.
            mapStatic.put("loginIsVisitor", ZenvaRioTimer.getInstance().isVisitor() ? "1" : "0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        StatReporter.reportEvent(type, errorCode, errorMsg, loginRet.platform, loginRet.open_id, mapStatic, time, true);
    }

    /**
     * Fills a Midas request from a login record. Platforms 2, 1 and 7 get specific sessionType and
     * sessionId pairs. Any other platform leaves both fields at the request defaults. acctType is
     * always "common".
     */
    private void fillRequestSession(final UserLoginRet ret, final APMidasBaseRequest req) {
        req.offerId = YsdkCore.getInstance().getOfferId();
        Logger2.info("YSDK_PAY", req.offerId);
        req.openId = ret.open_id;
        // The open key is the login's pay token rather than its access token.
        req.openKey = ret.getPayToken();
        int pf = ret.platform;
        if (2 == pf) {
            req.sessionType = "wc_actoken";
            req.sessionId = "hy_gameid";
        } else if (1 == pf) {
            req.sessionType = "kp_actoken";
            req.sessionId = "openid";
        } else if (7 == pf) {
            req.sessionType = "st_dummy";
            req.sessionId = "hy_gameid";
        }
        req.pf = ret.pf;
        req.pfKey = ret.pf_key;
        req.acctType = "common";
    }

    /**
     * Adds offerid and the current buyType tag to map, creating a new map when null is passed. A
     * caller's map is modified in place and returned.
     */
    private Map addCommonParams(Map map) {
        if (map == null) {
            map = new HashMap();
        }
        try {
            map.put("offerid", YsdkCore.getInstance().getOfferId());
            map.put("buyType", StatContext.getTag());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }

    private void reportRecharge(int iRetCode, String sRetMsg, Map map, long time, EventType eventType, String originalErrorMsg) {
        Map mapStatic = this.addCommonParams(map);
        StatReporter.reportRecharge(iRetCode, sRetMsg, mapStatic, time, eventType, originalErrorMsg);
    }

    /**
     * Reports which classes listed in the YSDK_PAY_LIST config can be loaded. Example:
     * "a.b.Foo,x.Bar" with both loadable gives payInfo "Foo_Bar_". When the config is empty or no
     * class loads, nothing is reported.
     */
    private void reportPayDoctor() {
        Logger2.info("YSDK_PAY", "doctor");
        String className = "";
        String value = ConfigReader.getString("YSDK_PAY_LIST", "");

        if (StringUtils.isEmpty(value)) {
            Logger2.debug("value is null");
            return;
        }
        String[] listedClasses = value.split(",");
        if (listedClasses != null && listedClasses.length > 0) {
            for (String listedClass : listedClasses) {

                Class clazz = null;
                try {
                    // A name that fails to load is printed and skipped. Loading continues with the
                    // remaining entries.
                    clazz = Class.forName(listedClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (clazz != null) {
                    String pay = listedClass.substring(listedClass.lastIndexOf(".") + 1);
                    className += pay + "_";
                }
            }
        }

        if (StringUtils.isEmpty(className)) {
            Logger2.debug("result is null");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("payInfo", className);
        reportPayEvent("YSDK_Pay_Init", 0, "pay doctor bad", params, System.currentTimeMillis());
    }

    /**
     * Joins entries as key=value pairs separated by "&", dropping the trailing "&". An empty map
     * gives "". Keys and values are appended as they are.
     */
    private  String mapToQuery(HashMap map)
    {
        StringBuffer queryStrBuff = new StringBuffer();
        Set<Map.Entry> entrys = map.entrySet();

        for (Map.Entry entry : entrys) {

            queryStrBuff.append((String)entry.getKey()).append("=").append((String)entry.getValue()).append("&");
        }
        if (queryStrBuff.length() > 0) {
            queryStrBuff.deleteCharAt(queryStrBuff.length() - 1);
        }
        return queryStrBuff.toString();
    }

    /**
     * Posts message 2 rather than calling the listener directly. The listener therefore runs later
     * on the handler thread, after any message already queued, even when the caller is already on
     * that thread.
     */
    private void notifyPay(PayListener listener, PayRet ret) {
        Logger2.info("YSDK_PAY", "notifyPay start");
        PayModule.NotifyPayMessage msg = new PayModule.NotifyPayMessage();
        msg.listener = listener;
        msg.ret = ret;
        Message message = Message.obtain(this.handler, 2, msg);
        this.handler.sendMessage(message);

    }

    private void notifyPayAsync(PayListener listener, PayRet ret) {
        //异步
        Logger2.info("YSDK_PAY", "notifyPayAsync: " + ret.toString());
        Logger2.info("YSDK_DOCTOR", "OK-notifyPayAsync");
        // An exception thrown by the listener is caught and printed, so it does not escape into
        // the Handler. A null listener is only logged.
        if (listener != null) {
            try {
                listener.OnPayNotify(ret);
                Logger2.info("YSDK_PAY", " listener.OnPayNotify");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger2.error("YSDK_DOCTOR", "ERROR-listener is null");
        }
    }

    /**
     * Runs on the handler thread after a successful login (message 1). It initializes Midas with
     * the current Activity and that login's session, then runs reportPayDoctor. A missing Activity
     * only produces a warning.
     */
    private void initPayAsync(UserLoginRet loginRet) {
        Logger2.info("YSDK_PAY", "PayModule init async start");

        if (YsdkCore.getInstance().getCurrentActivity() != null) {
            Logger2.info("YSDK_PAY", "Activity:" + YsdkCore.getInstance().getCurrentActivity().toString());
        } else {
            Logger2.warn("YSDK_PAY", "init Pay Activity maybe wrong");
        }

        UsageTips.printMidasTips();
        APMidasGameRequest request = new APMidasGameRequest();
        this.fillRequestSession(loginRet, request);

        APMidasPayAPI.init(YsdkCore.getInstance().getCurrentActivity(), request);
        Logger2.info("YSDK_PAY", "Midas version:" + APMidasPayAPI.getMidasPluginVersion());

        reportPayDoctor();
        Logger2.info("YSDK_PAY", "PayModule init async end");
    }

    /**
     * Returns code 0 to allow payment. The access token checks apply everywhere: empty gives
     * 103119, and a "zennorio" prefix gives 103102. The pf, pf_key, pay token and yyb framework
     * checks run only in the cloud environment, in that order, so the first failure decides the
     * code.
     */
    private PayCheckResult checkCloudPayEnv(UserLoginRet loginRet) {
        // A null record is treated like an empty access token, with the same code 103119.
        if (loginRet == null) {
            return new PayCheckResult(103119, "token is empty");
        }

        String accessToken = loginRet.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return new PayCheckResult(103119, "token is empty");
        } else if (accessToken.startsWith("zennorio")) {
            return new PayCheckResult(103102, "priteDor not support pay");
        } else {
            // Outside the cloud environment, only the two access token checks apply.
            if (!PriteDorUserManager.getInstance().isCloudEnv()) {
                return new PayCheckResult(0, "not cloudEnv");
            } else {
                if (TextUtils.isEmpty(loginRet.pf)) {
                    Logger2.warn("YSDK_PAY", "check cloud pay error, pf is empty");
                    return new PayCheckResult(103107, "pf is null");
                }
                // Example: if the Midas platform id is "abc", then pf "abc_123" passes and "xyz"
                // returns 103120.
                if (!loginRet.pf.startsWith(PlatformUtils.getMidasPlatformId())) {
                    return new PayCheckResult(103120, "pf not startWith platformId");
                }

                if (TextUtils.isEmpty(loginRet.pf_key)) {
                    Logger2.warn("YSDK_PAY", "check cloud pay error, pfKey is empty");
                    return new PayCheckResult(103108, "pf_key is null");
                }

                // The pay token is required only for QQ platform logins in the cloud environment.
                if (loginRet.platform == ePlatform.QQ.val()) {
                    if (TextUtils.isEmpty(loginRet.getPayToken())) {
                        Logger2.warn("YSDK_PAY", "check cloud pay error, payToken is empty");
                        return new PayCheckResult(103109, "qq but payToken is null");
                    }
                }

                CgInfo info = PriteDorUserManager.getInstance().getCgLoginInfo();
                YybInfo yybInfo = info.getYybInfo();
                // The framework version check applies only when the cloud login has yyb info and
                // its login mode is a yyb mode.
                if (yybInfo != null && LaunchRecordHelper.isYybMode(info.getLoginMode())) {
                    if (!yybInfo.isFrameworkValid()) {
                        Logger2.warn("YSDK_PAY", "check cloud pay error, yyb plugin framework version too low, " +
                                PriteDorUserManager.getInstance().getLoginState());
                        return new PayCheckResult(103111, "yyb version is too low " + yybInfo.getVersionName());
                    }
                }
                return new PayCheckResult(0, "cloudPayEnv ready");
            }
        }
    }

    /**
     * Shows a message of type 3 with the configured text followed by the check code in
     * parentheses. For example, code 103102 appends "(103102)" to the configured or default text.
     */
    private void showNoPayMessage(String msg) {
        String cfg = ConfigReader.getString("YSDK_FREE_LOGIN_NO_PAY_MSG", "暂不支持云游戏内充值，请下载游戏完整包体后充值");
        MsgItem item = new MsgItem();
        item.setMessageType(3);
        item.setText(cfg + "(" + msg + ")");
        MsgBoxProxy.getInstance().showMsgBoxObj(item);
    }

    private void reportBuyGoods(int iRetCode, String sRetMsg, Map map, long time, EventType eventType, String originalErrorMsg) {
        Map mapStatic = this.addCommonParams(map);
        StatReporter.reportBuy(iRetCode, sRetMsg, mapStatic, time, eventType, originalErrorMsg);
    }

    /**
     * Runs all queued pay work on the core looper: 1 initializes Midas after login, 2 notifies a
     * listener, 3 runs a recharge and 4 runs a buy-goods request. A payload of the wrong type is
     * logged and reported as YSDK_Pay_Error. Unknown codes are ignored.
     */
    private class PayHandler extends Handler {

        public PayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            PayModule.NotifyPayMessage npm;
            PayModule.RechargeMessage rm;
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof UserLoginRet) {
                        UserLoginRet loginRet = (UserLoginRet) msg.obj;
                        PayModule.this.initPayAsync(loginRet);
                    } else {
                        Logger2.warn("YSDK_PAY", "initPayAsync is bad , not instanceof UserLoginRet");
                        PayModule.this.reportPayEvent("YSDK_Pay_Error", -1, "initPayAsync is bad", null, System.currentTimeMillis());
                    }
                    break;
                case 2:
                    if (msg.obj instanceof PayModule.NotifyPayMessage) {
                        npm = (PayModule.NotifyPayMessage) msg.obj;
                        PayModule.this.notifyPayAsync(npm.listener, npm.ret);
                    } else {
                        Logger2.warn("YSDK_PAY", "NotifyPayPara is bad , not instanceof NotifyPayPara");
                        PayModule.this.reportPayEvent("YSDK_Pay_Error", -1, "NotifyPayPara is bad", null, System.currentTimeMillis());
                    }
                    break;
                case 3:
                    if (msg.obj instanceof PayModule.RechargeMessage) {
                        rm = (PayModule.RechargeMessage) msg.obj;
                        PayModule.this.rechargeAsync(rm.zoneId, rm.saveValue, rm.isCanChange, rm.resData, rm.ysdkExt, rm.listener);
                    } else {
                        Logger2.warn("YSDK_PAY", "RechargePara is bad , not instanceof RechargePara");
                        PayModule.this.reportPayEvent("YSDK_Pay_Error", -1, "RechargePara is bad", null, System.currentTimeMillis());
                    }
                    break;
                case 4:
                    if (msg.obj instanceof PayModule.BuyGoodsMessage) {
                        PayModule.BuyGoodsMessage bmp = (PayModule.BuyGoodsMessage) msg.obj;
                        PayModule.this.buyGoodsAsync(bmp.para, bmp.listener);
                    } else {
                        Logger2.warn("YSDK_PAY", "BuyGoodsPara is bad , not instanceof BuyGoodsPara");
                        PayModule.this.reportPayEvent("YSDK_Pay_Error", -1, "BuyGoodsPara is bad", null, System.currentTimeMillis());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Payload of message 2: the listener to call and the result to pass to it.
     */
    protected class NotifyPayMessage {
        PayListener listener = null;
        PayRet ret = null;

        protected NotifyPayMessage() {
        }
    }

    /**
     * Payload of message 3. The defaults are always overwritten by sendRechargeMessage.
     */
    protected class RechargeMessage {
        String zoneId = "";
        String saveValue = "";
        String ysdkExt = "";
        byte[] resData = null;
        boolean isCanChange = true;
        PayListener listener = null;

        protected RechargeMessage() {
        }
    }

    /**
     * Payload of message 4, filled by buyGoods.
     */
    protected class BuyGoodsMessage {
        PayBuyGoodsPara para;
        PayListener listener = null;

        protected BuyGoodsMessage() {
        }
    }

    private class LoginListener implements login.LoginListener {
        private LoginListener() {
        }

        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            // Only a successful login (ret 0 and flag 0) queues Midas initialization. Failed or
            // null login results are ignored.
            if (loginRet != null && loginRet.ret == 0 && loginRet.flag == 0) {
                Logger2.info("YSDK_PAY", "PayModule init start");
                Message msg = Message.obtain(PayModule.this.handler, 1, loginRet);
                PayModule.this.handler.sendMessage(msg);
                Logger2.info("YSDK_PAY", "PayModule init end");
            }
        }
    }

    /**
     * Result handler for a single Midas request. It carries the caller's ysdkExt and listener so
     * that the asynchronous result returns to the right caller.
     */
    public class MidasPayCallback implements IAPMidasPayCallBack {
        private String extraInfo = "";
        private PayListener listener = null;

        protected MidasPayCallback(String extraInfo, PayListener listener) {
            this.listener = listener;
            this.extraInfo = extraInfo;
        }

        @Override
        public void MidasPayCallBack(APMidasResponse response) {
            Logger2.info("YSDK_PAY", "response");
            String payResultCode = "";
            PayRet ret = new PayRet();
            // The platform comes from the login record at callback time, not from the login record
            // used to launch the request.
            ret.platform = LoginManager.getInstance().getLoginRecord().platform;
            // A null response gives ret 1 and flag -1, while the statistics code recorded under
            // payErrorCode is "-2".
            if (response == null) {
                Logger2.fatal("APMidasResponse is null");
                ret.ret = 1;
                ret.flag = -1;
                ret.msg = "APMidasResponse is null";
                payResultCode = String.valueOf(-2);
            } else {
                Logger2.info("YSDK_PAY", "APMidasResponse\n" + "resultCode" + " = " + response.resultCode + "\n" + "payChannel" + " = " + response.payChannel + "\n" + "payState" + " = " + response.payState + "\n" + "providerState" + " = " + response.provideState + "\n" + "savetype" + " = " + response.extendInfo);
                payResultCode = String.valueOf(response.resultCode);

                // Result code 0 is the only success. Success and failure each send a local
                // after-pay broadcast with the code. A broadcast failure is logged and does not
                // stop the listener from being notified.
                if (response.resultCode == 0) {
                    ret.ret = 0;
                    ret.flag = 0;
                    ret.msg = response.resultMsg;
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
                        intent.putExtra("pay_scene", "afterPay");
                        intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
                        LocalBroadcaster.getInstance(YsdkCore.getInstance().getContext()).send(intent);
                    } catch (Exception e) {
                        StatReporter.logError(null, e);
                    }
                } else {
                    ret.ret = 1;
                    // Midas codes 2 and 3 become flags 4001 and 4002. Other codes pass through
                    // unchanged. Example: code 2 with message "cancel" gives flag 4001 and msg
                    // "cancel;code:2".
                    if (2 == response.resultCode) {
                        ret.flag = 4001;
                    } else if (3 == response.resultCode) {
                        ret.flag = 4002;
                    } else {
                        ret.flag = response.resultCode;
                    }

                    ret.msg = response.resultMsg + ";code:" + response.resultCode;
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
                        intent.putExtra("pay_scene", "afterPayFailed");
                        intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
                        LocalBroadcaster.getInstance(YsdkCore.getInstance().getContext()).send(intent);
                    } catch (Exception e) {
                        StatReporter.logError(null, e);
                    }
                }

                ret.payChannel = response.payChannel;
                ret.realSaveNum = response.realSaveNum;
                ret.payState = response.payState;
                ret.provideState = response.provideState;
                ret.extendInfo = response.extendInfo;
                ret.payReserve1 = response.payReserve1;
                ret.payReserve2 = response.payReserve2;
                ret.payReserve3 = response.payReserve3;
            }

            ret.ysdkExtInfo = this.extraInfo;
            // The listener is notified before statistics are sent. A failure in reporting
            // therefore cannot prevent the notification from being queued.
            PayModule.this.notifyPay(this.listener, ret);
            if (YsdkCore.getInstance().isTestMode() && ret.flag != 0) {
                Logger2.warn("YSDK_PAY", ret.toString());
                UsageTips.printPayErrorCodeTips();
            }

            // This map is passed to reportPayEvent only. reportPayOutcome receives null for its
            // map.
            Map map = new HashMap();
            map.put("payChannel", String.valueOf(ret.payChannel));
            map.put("saveValue", String.valueOf(ret.realSaveNum));
            map.put("payState", String.valueOf(ret.payState));
            map.put("extendInfo", ret.extendInfo);
            map.put("provideState", String.valueOf(ret.provideState));
            map.put("payErrorCode", payResultCode);
            StatReporter.reportPayOutcome(ret.flag, ret.msg, null, System.currentTimeMillis(), EventType.Default, "");
            String type = "";
            if (response != null) {
                if (response.resultCode == 0) {
                    type = "YSDK_Pay_Success";
                } else if (response.resultCode == 2) {
                    map.put("event_type", EventType.Click.getValue());
                    type = "YSDK_Pay_Cancel";
                } else {
                    type = "YSDK_Pay_Fail";
                }
            } else {
                type = "YSDK_Pay_Fail";
            }
            PayModule.this.reportPayEvent(type, ret.flag, ret.msg, map, System.currentTimeMillis());
        }

        @Override
        public void MidasPayNeedLogin() {
            Log.i("YSDK_PAY", "UnipayNeedLogin");
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "MidasPayNeedLogin";
            ret.platform = LoginManager.getInstance().getLoginRecord().platform;
            ret.ysdkExtInfo = this.extraInfo;
            PayModule.this.notifyPay(this.listener, ret);

            StatReporter.reportPayOutcome(ret.flag, ret.msg, null, System.currentTimeMillis(), EventType.Default, "");
            PayModule.this.reportPayEvent("YSDK_Pay_Fail", ret.flag, ret.msg, null, System.currentTimeMillis());
        }
    }

    /**
     * Called by requestMidasOfferId with the pay key once the sandbox offer id and key have been
     * stored.
     */
    interface TokenCallback {
        void onTokenReady(String token);
    }
}
