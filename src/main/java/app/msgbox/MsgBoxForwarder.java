/*
 * Connects the manager's listener callback to a display. The constructor registers this object as
 * the display's presenter, and each incoming message goes straight to the display's showMessage.
 */
package app.msgbox;

import com.tencent.ysdk.module.msgbox.MsgItem;

public class MsgBoxForwarder implements MsgBoxSource, MsgBoxManager.MsgItemListener {
    private MsgBoxDisplay display;

    public MsgBoxForwarder(MsgBoxDisplay msgBoxDisplay) {
        this.display = msgBoxDisplay;
        msgBoxDisplay.setPresenter(this);
    }

    /**
     * Does nothing; MsgBoxPresenter.setCallback calls this as soon as the presenter is set.
     */
    @Override
    public void start() {
    }

    @Override
    public void onMessage(MsgItem msgItem) {
        this.display.showMessage(msgItem);
    }
}
