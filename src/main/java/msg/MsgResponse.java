package msg;

import app.msgbox.MsgBoxManager;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.network.BaseResponse;

import util.JsonResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The messages of one scene, msgItems (message id -> MsgItem, never null), and the pay switch the
 * server sends with them: enabled, and config, the message shown in place of a refused payment.
 */
public class MsgResponse extends BaseResponse {
    public HashMap<String, MsgItem> msgItems = new HashMap<>();
    public boolean enabled = true;
    public MsgItem config;
    private String responseJson = "";

    @Override
    public void parseResponse(JsonResponse json) {
        parseBase(json);
        responseJson = json.toString();
        if (ret != 0) {
            return;
        }
        enabled = json.optBoolean("pay_enabled", true);
        JSONObject payConfig = json.optJSONObject("pay_config");
        config = payConfig == null ? null : MsgBoxManager.parseMsgItem(payConfig);
        JSONArray list = json.optJSONArray("msg_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            MsgItem item = MsgBoxManager.parseMsgItem(list.optJSONObject(i));
            msgItems.put(item.getMessageId(), item);
        }
    }

    /** The reply's text as it came, for the stat event; "" when the request failed. */
    public String getResponseJson() {
        return responseJson;
    }
}
