/*
 * Interface for a view that shows a single parsed message item.
 */
package app.msgbox;

import com.tencent.ysdk.module.msgbox.MsgItem;

import com.tencent.ysdk.shell.framework.mvp.BaseView;

interface MsgBoxDisplay extends BaseView {
    void showMessage(MsgItem item);
}
