/*
 * Starts the message box feature. Unless the config switch is off, init builds the presenter, then
 * the forwarder bound to it, then the manager that feeds the forwarder. The public show and
 * dismiss calls go through these objects. When the feature is off, each call finds its object null
 * and does nothing.
 */
package app.msgbox;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.config.ConfigReader;

import log.Logger2;

import msgbox.MsgBoxHandler;

import module.BaseUserModule;

public class MsgBoxModule extends BaseUserModule implements MsgBoxHandler {
    private MsgBoxForwarder bridge;
    private MsgBoxManager manager;
    private MsgBoxPresenter presenter;

    public MsgBoxModule() {
        this.moduleName = "msgBox";
    }

    @Override
    public void init() {
        super.init();
        // The switch defaults to enabled when the key is absent.
        if (ConfigReader.getBoolean("YSDK_MSG_BOX_SWITCH", true)) {
            this.presenter = new MsgBoxPresenter();
            this.bridge = new MsgBoxForwarder(this.presenter);
            this.manager = new MsgBoxManager(this.bridge);
            return;
        }
        Logger2.warn("YSDK MSGBOX", "MsgBox is closed");
    }

    @Override
    public void showMsgBox(MsgItem msgItem) {
        // A prebuilt item goes straight to the display and skips the queue and show counts that
        // the manager keeps.
        if (this.bridge != null) {
            this.bridge.onMessage(msgItem);
        }
    }

    @Override
    public void showMsgBox(String json) {
        if (this.manager != null) {
            this.manager.setData(json);
        }
    }

    @Override
    public void dismiss() {
        if (this.presenter != null) {
            this.presenter.dismissTips();
        }
    }
}
