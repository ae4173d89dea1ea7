package com.tencent.ysdk.module.msgbox;

/**
 * Message-box API handed to the game.
 */
public interface IMsgBoxApi {
    String getMsgBoxVersion();

    void showMsgBoxObj(MsgItem msgItem);

    void showMsgBoxObj(String json);
}
