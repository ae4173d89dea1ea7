/*
 * Contract for a module that shows or dismisses message boxes.
 */
package msgbox;

import com.tencent.ysdk.module.msgbox.MsgItem;

public interface MsgBoxHandler {
    void showMsgBox(MsgItem msgItem);

    void showMsgBox(String json);

    void dismiss();
}
