/*
 * Shows a full-screen dialog whose WebView loads the H5 pay page and turns what the page does into
 * PayListener results; the core's test-domain flag picks the sandbox or production host. The
 * static factories build a parameter map from the login record and core config and add goods or
 * recharge fields. They encode the map with buildQueryString and pass it to the constructor, which
 * appends it to the base URL. The web view client opens mqqapi, weixin and sms links in outside
 * apps, and it treats a load of the success callback URL, the same one sent as "su", as a
 * completed payment. Pressing back at the start of the page history, or tapping close, reports an
 * error with flag 4003, and any dismissal destroys the WebView.
 */
package app.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import log.Logger2;
import login.LoginManager;
import res.ResourceUtil;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class H5PayDialog extends Dialog {

    /**
     * Returning true keeps the WebView from loading the url itself; false lets it load normally.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.info("YSDK.H5PayDialog", "shouldOverrideUrlLoading url= " + url);
            if (url != null && (url.startsWith("mqqapi://") || url.startsWith("weixin://") || url.startsWith("sms://"))) {
                // 如果 URL 是微信、QQ、短信等本地协议，则不用 H5 来打开，而是用本地应用来打开
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The app is not installed: the page stays as it is.
                    Logger2.warn("YSDK.H5PayDialog", "no app installed for this link");
                }
                return true;
            }
            // Only an exact match counts, so this URL with a query string or a trailing slash
            // would load as a normal page.
            if (url != null && url.equals("https://pay.qq.com/YSDK_H5_PAY_SUCCESS_CALLBACK")) {
                // 付款成功回调
                Logger2.info("YSDK.H5PayDialog", "shouldOverrideUrlLoading pay success");

                // The dialog is dismissed before the listener is notified, the reverse of the
                // order on the close-button path.
                dismiss();

                if (payListener != null) {
                    Logger2.info("YSDK.H5PayDialog", "notify pay result");
                    PayRet payRet = new PayRet();
                    payRet.flag = 0;
                    payRet.ret = 0;
                    payRet.msg = "pay success";
                    payRet.payState = 0;
                    payListener.OnPayNotify(payRet);
                }
                return true;
            }

            return false;
        }
    };

    /**
     * May be null, in which case each path that would report a result just skips the report.
     */
    private PayListener payListener;

    public H5PayDialog(@NonNull Context context, String url, PayListener payListener) {
        super(context);
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
        // Has to precede setContentView below, as Android accepts window features only before
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.payListener = payListener;

        final WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);

        String H5_PAY_URL = YsdkCore.getInstance().isTestDomain() ? "https://sandbox.pay.qq.com/h5/index.shtml?" : "https://pay.qq.com/h5/index.shtml?";
        // The url argument goes straight after the "?", so it must already be an encoded query
        // string like those from buildQueryString; an empty string leaves the bare page URL.
        H5_PAY_URL += url;
        Logger2.info("YSDK.H5PayDialog", "url= " + maskSecrets(H5_PAY_URL));
        webView.loadUrl(H5_PAY_URL);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Logger2.info("YSDK.H5PayDialog", "keyCode= " + keyCode
                        + " , action= " + event.getAction()
                        + " , canGoBack= " + webView.canGoBack());

                // Only the key-up of back is handled, so the key-down passes through and each
                // press is reported at most once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // With page history the key is consumed to go back; at the first page an error
                    // is reported and false is returned, so the key goes on to the dialog's
                    // default handling.
                    if (webView.canGoBack()) {
                        Logger2.info("YSDK.H5PayDialog", "can go back");
                        webView.goBack();
                        return true;
                    } else if (payListener != null) {
                        // 返回了，就认为是支付出错了
                        PayRet payRet = new PayRet();
                        payRet.ret = 1;
                        payRet.flag = 4003;
                        payRet.msg = "pay error";
                        payListener.OnPayNotify(payRet);
                    }

                }
                return false;
            }
        });

        // Inflated through the plugin context, with layout and view ids looked up by name through
        // ResourceUtil.
        @SuppressLint("InflateParams") View root = LayoutInflater.from(YsdkCore.getInstance().getPluginContext()).inflate(ResourceUtil.getLayoutIdByName("com_tencent_ysdk_h5_pay_dialog"), null);
        setContentView(root);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(//
                FrameLayout.LayoutParams.MATCH_PARENT//
                , FrameLayout.LayoutParams.MATCH_PARENT//
        );
        FrameLayout webViewContainer = findViewById(ResourceUtil.getViewIdByName("com_tencent_h5_pay_webview_container"));
        // The WebView fills the container from the layout.
        webViewContainer.addView(webView, params);

        View close = findViewById(ResourceUtil.getViewIdByName("com_tencent_h5_pay_webview_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payListener != null) {
                    // 手动的关闭弹窗，就认为是支付出错了
                    PayRet payRet = new PayRet();
                    payRet.ret = 1;
                    payRet.flag = 4003;
                    payRet.msg = "pay error";
                    payListener.OnPayNotify(payRet);
                }

                dismiss();
            }
        });

        // The dialog is not shown again once dismissed, so its page goes with it.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                webView.destroy();
            }
        });

        configureWindow();
    }

    /**
     * Account fields go in first and buildGoodsParams then overwrites "c", so for a QQ login "c"
     * changes from "game" to "goods"; the goods token URL travels as "params".
     */
    public static H5PayDialog createBuyDialog(@NonNull Context context, PayBuyGoodsPara payBuyGoodsPara, PayListener payListener) {
        Map<String, String> map = new HashMap<>();
        map = buildAccountParams(map);
        map = buildGoodsParams(map, payBuyGoodsPara.goodsTokenUrl, payBuyGoodsPara.zoneId, payBuyGoodsPara.saveValue, payBuyGoodsPara.prodcutId);
        String payParams = buildQueryString(map);
        return new H5PayDialog(context, payParams, payListener);
    }

    /**
     * Keeps the "c" from buildAccountParams, such as "wechat_game" for a WX login, and adds the
     * amount, version, "as" and zone fields.
     */
    public static H5PayDialog createRechargeDialog(@NonNull Context context, String zoneId, String saveValue, PayListener payListener) {
        Map<String, String> map = new HashMap<>();
        map = buildAccountParams(map);
        map = buildRechargeParams(map, zoneId, saveValue);
        String payParams = buildQueryString(map);
        Logger2.info("YSDK.H5PayDialog", "buildRechargeH5PayDialog= " + maskSecrets(payParams));
        return new H5PayDialog(context, payParams, payListener);
    }

    /**
     * A null map is replaced with a new one. QQ logins send the pay token as openkey, and WX
     * logins send the access token. For any other platform the c, account, session, openid and
     * openkey keys are left out, while the shared keys below are still set.
     */
    private static Map buildAccountParams(Map map) {
        if (map == null) {
            map = new HashMap();
        }
        String openkey = "";
        map.put("m", "buy");
        UserLoginRet userLoginRet = LoginManager.getInstance().getLoginRecord();
        if (userLoginRet.platform == ePlatform.QQ.val()) {
            map.put("c", "game");
            map.put("account", "qq");
            map.put("sessionid", "openid");
            map.put("sessiontype", "kp_actoken");
            map.put("openid", userLoginRet.open_id);
            openkey = userLoginRet.getPayToken();
            map.put("openkey", openkey);
        } else if (userLoginRet.platform == ePlatform.WX.val()) {
            map.put("c", "wechat_game");
            map.put("account", "wechat");
            map.put("sessionid", "hy_gameid");
            map.put("sessiontype", "wc_actoken");
            map.put("openid", userLoginRet.open_id);
            openkey = userLoginRet.getAccessToken();
            map.put("openkey", openkey);
        }
        map.put("wxAppid", YsdkCore.getInstance().getWxAppId());
        map.put("wxAppid2", YsdkCore.getInstance().getWxAppId());
        map.put("sandbox", YsdkCore.getInstance().isTestDomain() ? "1" : "0"); // 1 表示使用沙盒环境，0 表示使用正式环境。
        map.put("appid", YsdkCore.getInstance().getOfferId());
        map.put("pf", userLoginRet.pf);
        map.put("pfkey", userLoginRet.pf_key);
        // The same URL that shouldOverrideUrlLoading treats as a successful payment.
        map.put("su", "https://pay.qq.com/YSDK_H5_PAY_SUCCESS_CALLBACK");

        return map;
    }

    private static Map buildRechargeParams(Map map, String zoneId, String saveValue) {
        if (map == null) {
            map = new HashMap();
        }
        map.put("n", saveValue);
        map.put("_version", "v3");
        map.put("as", "1");
        map.put("zoneid", zoneId);
        return map;
    }

    private static Map buildGoodsParams(Map map, String signDataBase64, String zoneId, String saveValue, String productId) {
        // Also swaps in a new map when given an empty one; with the map from buildAccountParams
        // the existing keys are kept and "c" is overwritten.
        if (map == null || map.isEmpty()) {
            map = new HashMap();
        }
        map.put("params", signDataBase64);
        map.put("c", "goods");
        map.put("prodcutId", productId);
        Logger2.info("YSDK_PAY", "productId= " + productId);
        return map;
    }

    /**
     * Keys go in as-is and values are URL-encoded as UTF-8, each pair ending in "&", so
     * {"m":"buy"} gives "m=buy&", and a null value is sent empty. Pair order follows HashMap
     * iteration. An exception stops the loop and returns the pairs built so far.
     */
    private static String buildQueryString(Map map) {
        // A null or empty map yields "" and writes no log line.
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder url = new StringBuilder();
        try {
            String encoding = "UTF-8";
            for (Object m : map.entrySet()) {
                Map.Entry entry = (Map.Entry) m;
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // URLEncoder turns a space into "+" and "&" into "%26", so "a b&c" is sent as
                // "a+b%26c".
                value = URLEncoder.encode(value == null ? "" : value, Charset.forName(encoding).name());
                url.append(key).append("=").append(value).append("&");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url_str = url.toString();
        Logger2.info("YSDK.H5PayDialog", "generatePayParams url= " + maskSecrets(url_str));
        return url_str;
    }

    // 日志中隐去 openkey 和 pfkey 的值
    private static String maskSecrets(String params) {
        // Blanks each value up to the next "&": "openid=x&openkey=abc&pf=y" becomes
        // "openid=x&openkey=***&pf=y", and a "pfkey" value is blanked the same way.
        return params.replaceAll("(openkey|pfkey)=[^&]*", "$1=***");
    }


    /**
     * Lets back presses and outside touches cancel the dialog and stretches its window to full
     * width and height, anchored at the bottom; with no window the attributes are left alone.
     */
    void configureWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        final Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);

            window.setGravity(Gravity.BOTTOM);
        }
    }

}
