/*
 * Stand-in for the X5 web-view SDK's WebView: it is the system android.webkit.WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
