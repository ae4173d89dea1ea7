package app.account;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.web.jsbridge.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.PayApi;
import log.Logger2;
import login.LoginListener;
import login.LoginManager;

/**
 * A page's account and pay requests (the JS bridge's request... calls), handed to the SDK's own
 * login and pay calls. Logins answer the page with the login result once it is in
 * ({"ret","flag","msg","platform","openid"}), the user info at once with the current record, pay
 * with the pay result ({"ret","flag","msg","payState"}), logout with "". A missing parameter
 * answers -1.
 */
public class AccountBridgeHandler {
    private static final AccountBridgeHandler instance = new AccountBridgeHandler();

    private AccountBridgeHandler() {
    }

    public static AccountBridgeHandler getInstance() {
        return instance;
    }

    public void requestQQLogin(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        answerNextLogin(jsBridge, cbid, name, gameId);
        LoginManager.getInstance().login(ePlatform.QQ);
    }

    public void requestWXLogin(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        answerNextLogin(jsBridge, cbid, name, gameId);
        LoginManager.getInstance().login(ePlatform.WX);
    }

    public void requestAutoLogin(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        answerNextLogin(jsBridge, cbid, name, gameId);
        YSDKApi.autoLogin();
    }

    public void requestUserInfo(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        jsBridge.callback(gameId, cbid, name, loginJson(LoginManager.getInstance().getLoginRecord()));
    }

    public void requestLogout(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        YSDKApi.logout();
        jsBridge.callback(gameId, cbid, name, "");
    }

    /** zoneId and goodsId (the goods the game's server registered); isGameCurrency optional. */
    public void requestBuyItem(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        String[] p = required(jsBridge, uri, cbid, name, gameId, "zoneId", "goodsId");
        if (p != null) {
            PayApi.getInstance().buyGoodsByCode(p[0], p[1], isGameCurrency(uri), null, "", payAnswer(jsBridge, cbid, name, gameId));
        }
    }

    /** zoneId and goodsTokenUrl (the goods' token URL from the game's server). */
    public void requestBuyItemURL(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        String[] p = required(jsBridge, uri, cbid, name, gameId, "zoneId", "goodsTokenUrl");
        if (p != null) {
            PayBuyGoodsPara para = new PayBuyGoodsPara();
            para.zoneId = p[0];
            para.goodsTokenUrl = p[1];
            PayApi.getInstance().buyGoods(para, payAnswer(jsBridge, cbid, name, gameId));
        }
    }

    /** zoneId and saveValue (the amount); isGameCurrency optional. */
    public void requestCharge(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        String[] p = required(jsBridge, uri, cbid, name, gameId, "zoneId", "saveValue");
        if (p != null) {
            PayApi.getInstance().recharge(p[0], p[1], isGameCurrency(uri), null, "", payAnswer(jsBridge, cbid, name, gameId));
        }
    }

    /** The values of keys, or null (the page is answered -1) when one is missing. */
    private static String[] required(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId, String... keys) {
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = uri.getQueryParameter(keys[i]);
            if (TextUtils.isEmpty(values[i])) {
                jsBridge.callback(gameId, cbid, name, -1);
                return null;
            }
        }
        return values;
    }

    private static boolean isGameCurrency(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter("isGameCurrency"));
    }

    /** The next login result goes to the page, once. */
    private static void answerNextLogin(final JsBridge jsBridge, final int cbid, final String name, final String gameId) {
        LoginManager.addLoginListener(new LoginListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                if (LoginManager.getListeners().remove(this)) {
                    jsBridge.callback(gameId, cbid, name, loginJson(ret));
                }
            }
        });
    }

    private static PayListener payAnswer(final JsBridge jsBridge, final int cbid, final String name, final String gameId) {
        return new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {
                jsBridge.callback(gameId, cbid, name, toJson("ret", ret.ret, "flag", ret.flag,
                        "msg", ret.msg, "payState", ret.payState));
            }
        };
    }

    private static String loginJson(UserLoginRet ret) {
        return toJson("ret", ret.ret, "flag", ret.flag, "msg", ret.msg,
                "platform", ret.platform, "openid", ret.open_id);
    }

    /** keysAndValues: key, value, key, value ... */
    private static String toJson(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Logger2.error("YSDK_JSBRIDGE", e);
        }
        return json.toString();
    }
}
