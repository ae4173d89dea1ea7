/*
 * Routes a page's four shareURLTo... bridge calls into one shared path, which reads the query,
 * hands the fields to the matching ShareManager method and answers the page's callback id. The
 * channels differ only in the method reference passed as UrlShare.
 */
package app.share2;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.web.jsbridge.JsBridge;

import app.share.ShareManager;

/**
 * A page's URL shares (the JS bridge's shareURLTo... calls): its parameters title, desc, thumbUrl,
 * targetUrl and extInfo go to the SDK's share as the game's call would. The page is answered ""
 * once the share is handed on, or -1 without a targetUrl.
 */
public class ShareBridgeHandler {
    private static final ShareBridgeHandler instance = new ShareBridgeHandler();

    /**
     * Matches the five-string ShareManager URL-share methods, so each channel can be passed as a
     * method reference.
     */
    private interface UrlShare {
        void share(String title, String desc, String thumbUrl, String targetUrl, String extInfo);
    }

    private ShareBridgeHandler() {
    }

    public static ShareBridgeHandler getInstance() {
        return instance;
    }

    public void shareURLToQQFriend(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        share(ShareManager.getInstance()::shareURLToQQFriend, jsBridge, uri, cbid, name, gameId);
    }

    public void shareURLToQZone(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        share(ShareManager.getInstance()::shareURLToQZone, jsBridge, uri, cbid, name, gameId);
    }

    public void shareURLToWXFriend(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        share(ShareManager.getInstance()::shareURLToWXFriend, jsBridge, uri, cbid, name, gameId);
    }

    public void shareURLToWXTimeline(JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        share(ShareManager.getInstance()::shareURLToWXTimeline, jsBridge, uri, cbid, name, gameId);
    }

    /**
     * The "" answer goes out right after the hand-off, so it tells the page that the share
     * started, not how the channel answered.
     */
    private static void share(UrlShare share, JsBridge jsBridge, Uri uri, int cbid, String name, String gameId) {
        String targetUrl = uri.getQueryParameter("targetUrl");
        // Treats an absent targetUrl and an empty one alike: ?targetUrl=&title=x gets -1 and
        // shares nothing.
        if (TextUtils.isEmpty(targetUrl)) {
            jsBridge.callback(gameId, cbid, name, -1);
            return;
        }
        share.share(param(uri, "title"), param(uri, "desc"), param(uri, "thumbUrl"), targetUrl, param(uri, "extInfo"));
        jsBridge.callback(gameId, cbid, name, "");
    }

    private static String param(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        // Absent optional keys become "", so ShareManager never gets null from the page.
        return value == null ? "" : value;
    }
}
