package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.web.jsbridge.YYBJsBridgeProxy;

/**
 * The SDK's page viewer: a full-screen dialog holding one WebView over an activity, whose page
 * reaches the SDK through the JS bridge (YYBJsBridgeProxy). Back walks the page history first,
 * then closes the dialog.
 */
public class WebBrowser extends Dialog {

    public interface Listener {
        void onShow();

        void onHide();

        void onClose(int code);
    }

    private final WebView webView;
    private final YYBJsBridgeProxy jsBridgeProxy;

    /** A null listener is allowed. On dismiss the listener gets onHide, then onClose(0). */
    public WebBrowser(Activity activity, String url, final Listener listener) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        jsBridgeProxy = new YYBJsBridgeProxy(webView, activity);
        setContentView(webView);
        webView.loadUrl(url);
        if (listener != null) {
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    listener.onShow();
                }
            });
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onHide();
                    listener.onClose(0);
                }
            });
        }
    }

    public YYBJsBridgeProxy getJsBridgeProxy() {
        return jsBridgeProxy;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
