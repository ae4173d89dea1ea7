package app.share2;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Hands a share to QQ (a friend) or to QZone through the QQ login SDK, from the game's current
 * activity. QQ answers the listener, through the game's onActivityResult when QQ was opened.
 */
class QQShare {
    private final Tencent tencent;
    private final IUiListener listener;

    QQShare(Tencent tencent, IUiListener listener) {
        this.tencent = tencent;
        this.listener = listener;
    }

    /** The picture is shared as a message whose link is the picture itself. */
    void shareImageToFriend(String imgUrl, String title, String desc) {
        share(false, imgUrl, imgUrl, title, desc);
    }

    void shareImageToQzone(String imgUrl, String title, String desc) {
        share(true, imgUrl, imgUrl, title, desc);
    }

    void shareUrlToFriend(String imgUrl, String targetUrl, String title, String desc) {
        share(false, imgUrl, targetUrl, title, desc);
    }

    void shareUrlToQzone(String imgUrl, String targetUrl, String title, String desc) {
        share(true, imgUrl, targetUrl, title, desc);
    }

    private void share(final boolean toQzone, String imgUrl, String targetUrl, String title, String desc) {
        final Activity activity = YsdkCore.getInstance().getCurrentActivity();
        if (tencent == null || activity == null) {
            listener.onError(new UiError(-1, "QQ share is not available", "no QQ app id or no activity"));
            return;
        }
        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imgUrl);
        // Upload answers arrive on the request thread; QQ is opened from the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toQzone) {
                    tencent.shareToQzone(activity, params, listener);
                } else {
                    tencent.shareToQQ(activity, params, listener);
                }
            }
        });
    }
}
