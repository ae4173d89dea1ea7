package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * Base of a web page's JS bridge proxy: it joins the page's web view to a JsBridge, which hands the
 * page's calls to the proxy's public (Uri, int, String, String) method of the call's name.
 */
public abstract class BaseJsBridgeProxy {
    protected final JsBridge mJsBridge;
    /** The activity the page is shown over. */
    protected final Context mContext;

    public BaseJsBridgeProxy(WebView webView, Context context) {
        mContext = context;
        mJsBridge = new JsBridge(webView, this);
        webView.setWebViewClient(mJsBridge);
    }

    /** mode: how the page was opened; every page gets the same calls. */
    public BaseJsBridgeProxy(WebView webView, Context context, int mode) {
        this(webView, context);
    }
}
