package icon;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * What the "icon" module (the float ball) offers to IconManager and the other icon helpers.
 */
public interface IconService {
    void showBubble(String iconId, boolean show);

    String getIconVersion();

    void onPause();

    void onResume();

    void refreshIcon();

    void showIconBubble(MsgItem msgItem);

    void onDestroy();

    void hide();
}
