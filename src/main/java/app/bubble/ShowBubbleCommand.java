/*
 * Shows a message bubble through BubbleManager and reports the show as a statistics event with
 * app, channel and bubble-type fields. The bubble is shown only when the item has an action with a
 * non-zero type and at least 5000 ms have passed since the time stored under
 * key_last_show_bubble_timestamp. onExecute updates that time after each show.
 */
package app.bubble;

import app.icon.BubbleManager;
import app.stat.StatReporter;
import app.util.AppInfoUtils;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

import util.Prefs;
import login.LoginManager;

public class ShowBubbleCommand extends AbstractBubbleCommand {
    private MsgItem msgItem;
    public ShowBubbleCommand(MsgItem item) {
        msgItem = item;
    }

    private void reportBubbleShow() {
        Map<String, String> info = new HashMap<String, String>();

        info.put("app_name", AppInfoUtils.getAppName(YsdkCore.getInstance().getContext()));
        info.put("media_type", YsdkCore.getInstance().getPackageName());
        info.put("media_version", AppInfoUtils.getCurrentVersionName(YsdkCore.getInstance().getContext()));
        info.put("media_channel", YsdkCore.getInstance().getChannelId());
        info.put("log_version", YsdkCore.getInstance().getVersionName());
        info.put("bubbleType", Integer.toString(msgItem.getMessageType()));
        UserLoginRet ret = LoginManager.getInstance().getLoginRecord();
        StatReporter.reportEvent("YSDK_Bubble_Show", 0, "bubble show",
                ret.platform, ret.open_id, info, System.currentTimeMillis(), true);
    }

	@Override
	protected void onExecute() {
    	BubbleManager.getInstance().show(msgItem);
    	// Written after show, so a show that throws leaves the 5-second gate where it was.
    	Prefs.put("key_last_show_bubble_timestamp", System.currentTimeMillis());
        reportBubbleShow();
	}

	@Override
	protected boolean shouldSkip() {
		// A null item, a missing action or action type 0 always skips. A stored value that is not
		// a Long also skips. For example, a last show at 10000 skips at 13000 (3000 < 5000) and
		// shows at 15000.
		if (msgItem != null && msgItem.getMsgAction() != null
				&& msgItem.getMsgAction().getActionType() != 0) {
			// 距离上一次显示Bubble至少5秒后再拉起
			Object lastShowBubbleTimestamp = Prefs.get("key_last_show_bubble_timestamp", 0L);
			if (!(lastShowBubbleTimestamp instanceof Long)) {
				return true;
			}
			long currentTime = System.currentTimeMillis();
			return currentTime - (long) lastShowBubbleTimestamp < 5000;
		}
		return true;
	}
}
