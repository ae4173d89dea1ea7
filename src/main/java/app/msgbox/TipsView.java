/*
 * Shows a small tip for a message item in a portrait or landscape layout chosen from the current
 * activity's orientation, and removes it through the current activity's WindowManager. bindItem
 * fills the texts and push URL, starts a background load of the icon picture, then calls showTips.
 * A tip without a push URL shows plain text and closes itself after the item's delay. A tip with a
 * URL shows an icon, a check button and a close button, and confirm opens the URL. Every exit goes
 * through dismiss, which runs the bubble command and reports how long the tip was on screen,
 * measured from showTime.
 */
package app.msgbox;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YsdkCore;

import app.icon.BubbleManager;
import device.DeviceInfo2;
import util.StringUtils;
import res.ResourceUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class TipsView extends RelativeLayout implements View.OnClickListener {
    private ImageView iconImage;
    private TextView contentCheckText;
    private TextView contentText;
    private ImageView closeButton;

    /**
     * A TextView used as a button; it is clickable through the listener set in bindListeners.
     */
    private TextView checkButton;
    private LinearLayout tipsLayout;
    private String pushUrl;
    private String bgPicUrl;
    private IBubbleCommand bubbleCommand;
    /**
     * Wall-clock milliseconds when showTips ran; dismiss subtracts it to get the display duration.
     */
    private long showTime;
    private String messageId;
    private String bussinessId;

    public TipsView(Context context) {
        super(context);
        // Any orientation other than portrait, including an undefined one, selects the landscape
        // layout.
        Activity activity = YsdkCore.getInstance().getCurrentActivity();
        boolean landscape = isLandscape(activity);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutIdByName(landscape ? "com_tencent_ysdk_msgbox_tips_view_landscape" : "com_tencent_ysdk_msgbox_tips_view_portrait"), this);
        bindViews();
        bindListeners();
    }

    /**
     * Unlike the popup, the report URL here is built from pushUrl; the "4" tag marks tips.
     */
    private void reportAction(final int reportActionType) {
        com.tencent.ysdk.shell.framework.push.ActionReporter.reportAction(
                com.tencent.ysdk.shell.framework.push.ActionReporter.buildUrl(pushUrl, messageId, bussinessId), reportActionType, "4");
    }

    private void showTips(MsgItem item) {
        // Whether pushUrl is empty decides which set of views is visible, so pushUrl must be set
        // before this runs.
        if (TextUtils.isEmpty(pushUrl)) {
            // tips without a target close themselves after the configured delay
            contentText.setVisibility(View.VISIBLE);
            // Example: a delay of 3 seconds posts autoClose 3000 ms later. The 1000L keeps the
            // product in long arithmetic.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoClose();
                }
            }, item.getShowDelaySec() * 1000L);
        } else {
            iconImage.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            contentCheckText.setVisibility(View.VISIBLE);
        }
        showTime = System.currentTimeMillis();
        MsgBoxReport.reportPageIn(item.getMessageId(), item.getBussinessId());
    }

    private boolean isLandscape(Activity activity) {
        return DeviceInfo2.getOrientation(activity) != Configuration.ORIENTATION_PORTRAIT;
    }

    private void bindListeners() {
        tipsLayout.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void bindViews() {
        tipsLayout = findViewById(ResourceUtil.getViewIdByName("ysdk_msg_box_tips"));
        iconImage = findViewById(ResourceUtil.getViewIdByName("ysdk_msg_box_tips_icon"));
        contentText = findViewById(ResourceUtil.getViewIdByName("ysdk_msg_box_tips_content"));
        contentCheckText = findViewById(ResourceUtil.getViewIdByName("ysdk_msg_box_tips_content_check"));
        checkButton = findViewById(ResourceUtil.getViewIdByName("ysdk_msg_box_tips_check_button"));
        closeButton = findViewById(ResourceUtil.getViewIdByName("ysdk_msg_box_tips_close_button"));
    }

    /**
     * The tip is removed first, so it closes even when there is no URL to act on.
     */
    private void confirm() {
        dismiss();
        if (StringUtils.isEmpty(pushUrl)) {
            return;
        }
        // If the bubble manager already holds an entry for this URL, that entry is removed instead
        // of opening the URL, and no action or click report is sent. The jump report below is sent
        // in both cases.
        int index = BubbleManager.getInstance().indexOf(pushUrl);
        if (index != -1) {
            BubbleManager.getInstance().removeAt(index);
        } else {
            com.tencent.ysdk.shell.framework.push.action.PushActionHandler.handleAction(YsdkCore.getInstance().getContext(), pushUrl, 8);
            reportAction(1);
            reportClickType(2);
        }
        MsgBoxReport.reportClickToJump(messageId, bussinessId);
    }

    private void autoClose() {
        // If the user already closed the tip, dismiss returns false and the delayed auto-close
        // sends no reports.
        if (!dismiss()) {
            return;
        }
        reportAction(4);
        reportClickType(1);
        MsgBoxReport.reportClickToExit(messageId, bussinessId, 2);
    }

    /**
     * Returns true only when the view was attached and has now been removed. The bubble command
     * and page-out report run only in that case, so a second call does nothing.
     */
    public boolean dismiss() {
        if (getParent() != null) {
            WindowManager windowManager = (WindowManager) YsdkCore.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(this);
            if (bubbleCommand != null) {
                bubbleCommand.execute();
            }
            // Elapsed milliseconds narrowed to int for the page-out report.
            int duration = (int) (System.currentTimeMillis() - showTime);
            MsgBoxReport.reportPageOut(messageId, bussinessId, duration);
            return true;
        }
        return false;
    }

    public void reportClickType(int type) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("click_type", String.valueOf(type));
        eventMap.put("pushId", String.valueOf(messageId));
        MsgBoxReport.reportEvent("YSDK_MsgBox_TIP_CLICK", 0, "tips click", eventMap);
    }

    public void bindItem(final MsgItem item) {
        if (!StringUtils.isEmpty(item.getText())) {
            // Both text views get the same text, because showTips makes only one of them visible.
            contentCheckText.setText(item.getText());
            contentText.setText(item.getText());
        }
        if (!StringUtils.isEmpty(item.getPushButtonText())) {
            checkButton.setText(item.getPushButtonText());
        }
        if (!StringUtils.isEmpty(item.getPushButtonUrl())) {
            pushUrl = item.getPushButtonUrl();
        }
        if (!StringUtils.isEmpty(item.getBgPicUrl())) {
            // Loaded off the main thread into the icon, with the load time reported under the "4"
            // tag; failures leave the icon empty.
            bgPicUrl = item.getBgPicUrl();
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL pictureUrl = new URL(bgPicUrl);
                        long time = SystemClock.elapsedRealtime();
                        InputStream in = pictureUrl.openStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        if (bitmap != null) {
                            com.tencent.ysdk.shell.framework.push.ActionReporter.report(
                                    SystemClock.elapsedRealtime() - time,
                                    com.tencent.ysdk.shell.framework.push.ActionReporter.buildUrl(bgPicUrl, item.getMessageId(), item.getBussinessId()),
                                    "4"
                            );
                            iconImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    iconImage.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

        }
        // Called after pushUrl is set, since showTips branches on it. The ids and bubble command
        // are assigned after it, so showTips reads the ids from item.
        showTips(item);
        messageId = item.getMessageId();
        bussinessId = item.getBussinessId();
        bubbleCommand = item.getBubbleCommand();
    }

    @Override
    public void onClick(View v) {
        // A tap on the tip body confirms only when there is a URL; without one it is ignored and
        // the tip waits for auto-close.
        if ((v == checkButton) || (v == tipsLayout && !StringUtils.isEmpty(pushUrl))) {
            confirm();
        } else if (v == closeButton) {
            dismiss();
            // Exit type 1 marks a user close; autoClose reports type 2.
            MsgBoxReport.reportClickToExit(messageId, bussinessId, 1);
        }
    }
}
