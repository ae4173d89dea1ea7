package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import log.Logger2;
import util.thread.ThreadManager;

/**
 * The bridge between a page in the SDK's web view and the page's proxy. The page calls the SDK by
 * loading jsb://CALL/CBID?PARAMS&amp;jsb_name=FUNCTION&amp;jsb_gameid=GAMEID; the proxy's public
 * method named CALL, (Uri, int cbid, String name, String gameId), takes it, and FUNCTION gets the answer.
 * callback answers by calling FUNCTION with one object: {"cbid", "gameid", "result",
 * "data"}; result is 0 with the call's data, or the error code of a failed call (-1 a missing
 * parameter, -3 the call failed). Every other URL loads in the page.
 */
public class JsBridge extends WebViewClient {
    private static final String TAG = "YSDK_JSBRIDGE";
    private final WebView webView;
    private final Object proxy;

    JsBridge(WebView webView, Object proxy) {
        this.webView = webView;
        this.proxy = proxy;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (!"jsb".equals(uri.getScheme())) {
            return false;
        }
        String call = uri.getHost();
        String name = uri.getQueryParameter("jsb_name");
        String gameId = uri.getQueryParameter("jsb_gameid");
        int cbid = 0;
        try {
            cbid = Integer.parseInt(uri.getPathSegments().get(0));
            proxy.getClass().getMethod(call, Uri.class, int.class, String.class, String.class)
                    .invoke(proxy, uri, cbid, name, gameId);
        } catch (Exception e) {
            Logger2.warn(TAG, "call " + call + " failed: " + e);
            callback(gameId, cbid, name, -3);
        }
        return true;
    }

    public void callback(String gameId, int cbid, String name, String result) {
        answer(gameId, cbid, name, 0, result);
    }

    public void callback(String gameId, int cbid, String name, int errorCode) {
        answer(gameId, cbid, name, errorCode, "");
    }

    private void answer(String gameId, int cbid, String name, int result, String data) {
        if (name == null || !name.matches("[\\w.$]+")) {
            Logger2.warn(TAG, "no answer function for cbid " + cbid);
            return;
        }
        try {
            JSONObject answer = new JSONObject().put("cbid", cbid).put("gameid", gameId == null ? "" : gameId)
                    .put("result", result).put("data", data);
            final String script = "if(typeof " + name + "==='function')" + name + "(" + answer + ")";
            ThreadManager.getInstance().postToMain(() -> webView.evaluateJavascript(script, null));
        } catch (JSONException e) {
            Logger2.error(TAG, e);
        }
    }
}
