/*
 * Stand-in for the X5 web-view SDK's WebViewClient: a system WebViewClient whose URL hook takes
 * the stand-in WebView.
 */
package com.tencent.smtt.sdk;

public class WebViewClient extends android.webkit.WebViewClient {

    /** false lets the web view load the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return view instanceof WebView && shouldOverrideUrlLoading((WebView) view, url);
    }
}
