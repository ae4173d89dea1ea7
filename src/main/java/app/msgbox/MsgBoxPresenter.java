/*
 * Shows a message item on screen in one of four forms: popup, top tips bar, toast or H5 page. The
 * choice depends on the message type, and the item is shown after its delay on looper 0. Popup,
 * tips and H5 are wrapped as floating-window commands so FloatingWindowManager can show them now
 * or queue them. When a command runs, it sets currentItem again before drawing, because the
 * private show methods and reportShow all read that shared field. Each shown form works on a clone
 * that carries a ShowBubbleCommand.
 */
package app.msgbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.bubble.ShowBubbleCommand;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.floatingwindow.BaseFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.push.ActionReporter;
import com.tencent.ysdk.shell.framework.push.action.PushActionHandler;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowser;

import java.util.HashMap;
import java.util.Map;

import log.Logger2;

import util.ScreenUtil;

public class MsgBoxPresenter implements MsgBoxDisplay {
    /**
     * Shared by every show path. It is overwritten by each new message and again when each queued
     * command runs.
     */
    private MsgItem currentItem;
    private WindowManager windowManager;
    private MsgBoxSource callback;
    /**
     * Holds only the most recent tips view, so dismissTips can close only that one.
     */
    private TipsView tipsView;

    /**
     * Each show path passes its own action code, along with the URL for that form, which is tagged
     * with the message and business ids.
     */
    private void reportShow(String url, String action) {
        ActionReporter.report(this.currentItem.getDuration(), ActionReporter.buildUrl(url, this.currentItem.getMessageId(), this.currentItem.getBussinessId()), action, false);
    }

    /**
     * Looked up again on every show from the current activity, so views attach to whichever
     * activity is in front at that moment.
     */
    private WindowManager initWindowManager() {
        Activity currentActivity = YsdkCore.getInstance().getCurrentActivity();
        return this.windowManager = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The tips bar is full screen width and wraps its content in height. Any exception while
     * building it is printed and the message is dropped.
     */
    private void showTips() {
        try {
            reportShow(this.currentItem.getBgPicUrl(), "4");
            this.tipsView = new TipsView(YsdkCore.getInstance().getPluginContext());
            MsgItem cloneSelf = this.currentItem.cloneSelf();
            cloneSelf.setBubbleCommand(new ShowBubbleCommand(cloneSelf));
            addView(this.tipsView, WindowManager.LayoutParams.WRAP_CONTENT, ScreenUtil.getScreenWidth(this.tipsView.getContext()));
            this.tipsView.bindItem(cloneSelf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast() {
        try {
            // Failures are swallowed without logging.
            Toast.makeText(YsdkCore.getInstance().getContext(), this.currentItem.getText(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    private void showH5() {
        Map hashMap = new HashMap();
        hashMap.put("pushId", this.currentItem.getMessageId());
        hashMap.put("businessId", this.currentItem.getBussinessId());
        reportShow(this.currentItem.getH5Url(), "3");
        MsgItem cloneSelf = this.currentItem.cloneSelf();
        final ShowBubbleCommand showBubbleCommand = new ShowBubbleCommand(cloneSelf);
        cloneSelf.setBubbleCommand(showBubbleCommand);
        // Closing the browser runs the bubble command created for the cloned item. Showing and
        // hiding do nothing.
        PushActionHandler.open(YsdkCore.getInstance().getPluginContext(), ActionReporter.buildUrl(cloneSelf.getH5Url(), cloneSelf.getMessageId(), cloneSelf.getBussinessId()), null, 8, hashMap, new WebBrowser.Listener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onClose(int code) {
                showBubbleCommand.execute();
            }
        });
    }

    /**
     * Exceptions are printed and the popup is dropped, so one failed message does not affect later
     * ones.
     */
    private void showPopup() {
        try {
            reportShow(this.currentItem.getBgPicUrl(), "2");
            MsgItem cloneSelf = this.currentItem.cloneSelf();
            cloneSelf.setBubbleCommand(new ShowBubbleCommand(cloneSelf));
            PopupView popupView = new PopupView(YsdkCore.getInstance().getPluginContext());
            showView(popupView);
            popupView.bindItem(cloneSelf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a MsgBoxSource; any other object throws ClassCastException when it is cast.
     */
    @Override
    public void setPresenter(Object obj) {
        setCallback((MsgBoxSource) obj);
    }

    @Override
    public void showMessage(final MsgItem msgItem) {
        // A null item is logged and nothing is scheduled.
        if (msgItem == null) {
            Logger2.warn("YSDK MSGBOX", "Msg is null please check it");
            return;
        }
        Looper looper = YsdkCore.getInstance().getLooper(0);
        Handler handler = new Handler(looper);
        // The delay in seconds is converted to milliseconds and negative values are clamped. For
        // example, 5 gives 5000 ms and -2 gives 0.
        long showAfterSec = msgItem.getShowAfterSec() * 1000L;
        if (showAfterSec < 0) {
            showAfterSec = 0;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    currentItem = msgItem;
                    switch (currentItem.getMessageType()) {
                        case 1:
                            // The command sets currentItem again because other messages may have
                            // overwritten it while this command sat in the queue.
                            BaseFloatingWindowCommand popFloatingWindowCommand = new BaseFloatingWindowCommand(2) {
                                @Override
                                protected void doExecute() {
                                    currentItem = msgItem;
                                    showPopup();
                                }
                            };
                            FloatingWindowManager.getInstance().showOrQueue(popFloatingWindowCommand);
                            // The event is reported when the command is queued, not when the popup
                            // actually appears.
                            MsgBoxReport.reportMsgEvent("YSDK_MsgBox_POP", 0, "showPopView", currentItem.getMessageId(), currentItem.getH5Url());
                            return;
                        case 2:
                            BaseFloatingWindowCommand tipsFloatingWindowCommand = new BaseFloatingWindowCommand(2) {
                                @Override
                                protected void doExecute() {
                                    currentItem = msgItem;
                                    showTips();
                                }
                            };
                            FloatingWindowManager.getInstance().showOrQueue(tipsFloatingWindowCommand);
                            MsgBoxReport.reportMsgEvent("YSDK_MsgBox_SHOW_TIPS", 0, "showTipsView", currentItem.getMessageId(), currentItem.getH5Url());
                            return;
                        case 3:
                            // Toasts skip the floating-window queue and show right away.
                            showToast();
                            MsgBoxReport.reportMsgEvent("YSDK_MsgBox_SHOW_TOAST", 0, "showToast", currentItem.getMessageId(), currentItem.getH5Url());
                            return;
                        case 4:
                            BaseFloatingWindowCommand showH5Command = new BaseFloatingWindowCommand(2) {
                                @Override
                                protected void doExecute() {
                                    currentItem = msgItem;
                                    showH5();
                                }
                            };
                            FloatingWindowManager.getInstance().showOrQueue(showH5Command);
                            MsgBoxReport.reportMsgEvent("YSDK_MsgBox_SHOW_H5", 0, "showH5View", currentItem.getMessageId(), currentItem.getH5Url());
                            return;
                        // Unknown message types are dropped without a report.
                        default:
                            return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, showAfterSec);
    }

    /**
     * A view that already has a parent is not added again. The popup wraps its content and keeps
     * the default flags.
     */
    public void showView(View view) {
        this.windowManager = initWindowManager();
        if (view.getParent() == null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            this.windowManager.addView(view, layoutParams);
        }
    }

    /**
     * The flags let touches outside the bar reach the window below and keep the bar from taking
     * focus. The bar sits at the top, centred horizontally.
     */
    public void addView(View view, int height, int width) {
        this.windowManager = initWindowManager();
        if (view.getParent() == null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            layoutParams.height = height;
            layoutParams.width = width;
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            this.windowManager.addView(view, layoutParams);
        }
    }

    /**
     * start() is called right away, so the source must be ready when it is passed in.
     */
    public void setCallback(MsgBoxSource msgBoxSource) {
        this.callback = msgBoxSource;
        this.callback.start();
    }

    public void dismissTips() {
        if (this.tipsView != null) {
            this.tipsView.dismiss();
        }
    }
}
