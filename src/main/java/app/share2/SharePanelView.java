package app.share2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tencent.ysdk.shell.framework.YsdkCore;

import res.ResourceUtil;

/**
 * The share panel: the picture to share above one button per channel (QQ, QZone, WeChat, WeChat
 * timeline, community); the community button shows only when set visible. A button closes the
 * panel and tells the listener. The layout comes from the given (plug-in) context; the panel opens
 * as a dialog over the game's current activity.
 */
public class SharePanelView {

    public interface SharePanelListener {
        void onQqShare();

        void onQzoneShare();

        void onWxShare();

        void onWxTimelineShare();

        void onBbsShare();
    }

    private final Context context;
    private boolean bbsVisible;
    private Bitmap screenshot;
    private SharePanelListener listener;

    public SharePanelView(Context context) {
        this.context = context;
    }

    public void setBbsVisible(boolean visible) {
        bbsVisible = visible;
    }

    public void setScreenshot(Bitmap bitmap) {
        screenshot = bitmap;
    }

    public void setListener(SharePanelListener listener) {
        this.listener = listener;
    }

    public void show() {
        Activity activity = YsdkCore.getInstance().getCurrentActivity();
        final Dialog dialog = new Dialog(activity);
        View root = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutIdByName("com_tencent_ysdk_share_panel"), null);
        ((ImageView) root.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_share_picture"))).setImageBitmap(screenshot);
        root.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_share_bbs")).setVisibility(bbsVisible ? View.VISIBLE : View.GONE);
        bind(root, dialog, "qq", listener::onQqShare);
        bind(root, dialog, "qzone", listener::onQzoneShare);
        bind(root, dialog, "wx", listener::onWxShare);
        bind(root, dialog, "wx_timeline", listener::onWxTimelineShare);
        bind(root, dialog, "bbs", listener::onBbsShare);
        dialog.setContentView(root);
        dialog.show();
    }

    private static void bind(View root, final Dialog dialog, String button, final Runnable share) {
        root.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_share_" + button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                share.run();
            }
        });
    }
}
