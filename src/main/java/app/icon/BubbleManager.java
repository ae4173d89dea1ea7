package app.icon;

import com.tencent.ysdk.module.msgbox.MsgItem;

import log.Logger2;

/**
 * The floating icon's bubble. For now it keeps the notch setting and the message to show; the
 * float ball that draws them is not here yet.
 */
public class BubbleManager {
    private static volatile BubbleManager instance;

    /** Whether the icon may sit in a display cutout (the game draws full screen). */
    private boolean notchSupport = false;
    private MsgItem currentItem;

    private BubbleManager() {
    }

    public static BubbleManager getInstance() {
        if (instance == null) {
            synchronized (BubbleManager.class) {
                if (instance == null) {
                    instance = new BubbleManager();
                }
            }
        }
        return instance;
    }

    public void setNotchSupport(boolean support) {
        notchSupport = support;
        Logger2.info("YSDK ICON", "setNotchSupport " + support);
    }

    /** Makes item the bubble message of the icon. */
    public void show(MsgItem item) {
        currentItem = item;
        Logger2.info("YSDK ICON", "show bubble " + (item == null ? "null" : item.getMessageId()));
    }

    /** Until the icon's red points join the build (issue 11): no red point is kept. */
    public void clearRedPoint(String id) {
    }

    public org.json.JSONArray getRedPoints() {
        return new org.json.JSONArray();
    }
}
