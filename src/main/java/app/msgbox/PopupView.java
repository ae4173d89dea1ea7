/*
 * Shows one message item as a popup that is removed through the current activity's WindowManager.
 * bindItem copies the item's texts, push URL and ids into the views and fields, and loads the
 * banner picture on a background thread that hands the bitmap back to the UI thread. Taps on the
 * close button, the push button or the area outside the popup body, and the Back key, each send an
 * action report and a click-type event, then detach the view. The close path also runs the item's
 * bubble command.
 */
package app.msgbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YsdkCore;

import util.StringUtils;
import res.ResourceUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class PopupView extends RelativeLayout implements View.OnClickListener {
    private ImageView closeButton;
    private TextView titleText;
    private TextView contentText;
    private Button pushButton;
    private RelativeLayout popLayout;
    /**
     * Only set when the item has a non-empty URL, so it keeps any earlier value otherwise.
     */
    private String pushUrl;
    /**
     * Besides the picture download, reportAction builds its report URL from this field.
     */
    private String bgPicUrl;
    private ImageView bannerImage;
    private String messageId;
    private String bussinessId;
    private IBubbleCommand bubbleCommand;

    public PopupView(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout's views as children, which bindViews
        // then looks up by resource name.
        LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutIdByName("com_tencent_ysdk_msgbox_popwindow_view"), this);

        bindViews();

        bindListeners();
    }

    private void dismiss() {
        // getParent is non-null only while the view is attached, so the guard avoids calling
        // removeView on a detached view.
        if (getParent() != null) {
            WindowManager windowManager = (WindowManager) YsdkCore.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(this);
        }
    }

    /**
     * Action codes used here: 1 close button, 2 tap outside, 3 Back key, 4 push button. The "2"
     * tag is the popup's; TipsView reports with "4".
     */
    private void reportAction(int reportActionType) {
        com.tencent.ysdk.shell.framework.push.ActionReporter.reportAction(
                com.tencent.ysdk.shell.framework.push.ActionReporter.buildUrl(bgPicUrl, messageId, bussinessId), reportActionType, "2");
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        pushButton.setOnClickListener(this);
        // Giving the body its own listener consumes taps on it, so only taps outside the body
        // reach the root listener set on the next line.
        popLayout.setOnClickListener(this);
        setOnClickListener(this);
        // Taking focus lets this view receive key events such as the Back press handled in
        // dispatchKeyEvent.
        requestFocus();
    }

    private void bindViews() {
        closeButton = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_forcepop_xx"));
        titleText = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_forcepop_title"));
        contentText = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_forcepop_content"));
        pushButton = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_forcepop_button"));
        popLayout = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_forcepop_layout"));
        bannerImage = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_forcepop_banner"));
    }

    public void bindItem(final MsgItem item) {
        if (!StringUtils.isEmpty(item.getTitle())) {
            titleText.setText(item.getTitle());
        }
        if (!StringUtils.isEmpty(item.getText())) {
            contentText.setText(item.getText());
        }
        if (!StringUtils.isEmpty(item.getPushButtonText())) {
            pushButton.setText(item.getPushButtonText());
        }
        if (!StringUtils.isEmpty(item.getPushButtonUrl())) {
            pushUrl = item.getPushButtonUrl();
        }
        if (!StringUtils.isEmpty(item.getBgPicUrl())) {
            // Clears any earlier banner so an old picture is not shown while the new one
            // downloads.
            bannerImage.setImageBitmap(null);
            bgPicUrl = item.getBgPicUrl();
            // The download runs off the main thread because Android forbids network access on the
            // main thread.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL pictureUrl = new URL(bgPicUrl);
                        // The time is measured from opening the stream to the end of decoding, and
                        // it is reported only when a bitmap was decoded.
                        long time = SystemClock.elapsedRealtime();
                        InputStream in = pictureUrl.openStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        if (bitmap != null) {
                            com.tencent.ysdk.shell.framework.push.ActionReporter.report(
                                    SystemClock.elapsedRealtime() - time,
                                    com.tencent.ysdk.shell.framework.push.ActionReporter.buildUrl(bgPicUrl, item.getMessageId(), item.getBussinessId()),
                                    "2");
                            // Views may only be changed on the UI thread, so the bitmap is posted
                            // to the image view.
                            bannerImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    bannerImage.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // On any failure the banner stays empty and no load time is reported.
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
        // These are assigned after the thread starts; the thread reads the ids from item directly,
        // not from these fields.
        messageId = item.getMessageId();
        bussinessId = item.getBussinessId();
        bubbleCommand = item.getBubbleCommand();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so a Back press is reported once. Returning true consumes
        // it, so the key does not reach the activity underneath.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            reportClickType(4);
            reportAction(3);
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void reportClickType(int type) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("click_type", String.valueOf(type));
        eventMap.put("pushId", String.valueOf(messageId));
        MsgBoxReport.reportEvent("YSDK_MsgBox_POP_CLICK", 0, "pop click", eventMap);
    }

    @Override
    public void onClick(View v) {
        // The close button is matched by its resource id; the other views are compared by
        // reference.
        if (v.getId() == ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_forcepop_xx")) {
            reportAction(1);
            dismiss();
            if (bubbleCommand != null) {
                bubbleCommand.execute();
            }
            reportClickType(1);
        } else if (v == pushButton) {
            reportAction(4);
            if (!StringUtils.isEmpty(pushUrl)) {
                com.tencent.ysdk.shell.framework.push.action.PushActionHandler.handleAction(YsdkCore.getInstance().getContext(), pushUrl, 4);
            }
            // Detaches with the same getParent guard as dismiss.
            if (getParent() != null) {
                WindowManager windowManager = (WindowManager) YsdkCore.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(this);
            }
            reportClickType(2);
        } else if (v == popLayout) {
            // clicks inside the popup body are ignored
        } else {
            reportAction(2);
            dismiss();
            reportClickType(3);
        }
    }
}
