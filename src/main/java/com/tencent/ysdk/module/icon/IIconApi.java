package com.tencent.ysdk.module.icon;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * Floating-icon API handed to the game.
 */
public interface IIconApi {
    /** The icon's animation version (config YSDK_ICON_VERSION). */
    String getIconVersion();

    /** Asks the server for the icon config again and shows the icon if it is not shown. */
    void refreshIcon();

    /** Removes the icon. */
    void hide();

    /** Shows msgItem as a bubble on the icon. */
    void showIconBubble(MsgItem msgItem);

    /** Redraws the icon's red point and bubble. */
    void showBubble(String iconId, boolean show);
}
