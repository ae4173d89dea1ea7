/*
 * Parses the float ball's config from the server's JSON. parseBase reads the common result first,
 * and the icon, menu and tab fields are read only when ret is 0. Each element of the tabs array
 * becomes one IconTabs; toString summarises the tab state.
 */
package assistant;

import com.tencent.ysdk.shell.framework.network.BaseResponse;

import iconconfig.IconTabs;
import util.JsonResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The float ball's config: the icon (id, image URL, starting edge), the menu tabs and where the
 * config came from. tabs is never null.
 */
public class GameAssistantResponse extends BaseResponse {
    public String iconId = "";
    public String iconUrl = "";
    public int iconPosition;
    public String menuConfig = "";
    public int statusCode;
    /**
     * Starts empty and is only appended to, so a failed or tab-less response leaves an empty list.
     */
    public List<IconTabs> tabs = new ArrayList<>();
    private int iconSource;

    @Override
    public void parseResponse(JsonResponse json) {
        parseBase(json);
        // A non-zero ret leaves every field at its default: "" for text, 0 for numbers, and an
        // empty list.
        if (ret != 0) {
            return;
        }
        iconId = json.optString("iconId");
        iconUrl = json.optString("iconUrl");
        iconPosition = json.optInt("iconPosition");
        menuConfig = json.optString("menuConfig");
        statusCode = json.optInt("statusCode");
        // Kept private and exposed only through getIconSource.
        iconSource = json.optInt("iconSource");
        JSONArray list = json.optJSONArray("tabs");
        // A missing or non-array "tabs" value makes list null, so the loop does not run.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            IconTabs tab = new IconTabs();
            tab.id = item.optString("id");
            tab.name = item.optString("name");
            tab.url = item.optString("url");
            // A tab without "ts" gets "0"; every other missing tab field becomes "".
            tab.ts = item.optString("ts", "0");
            tabs.add(tab);
        }
    }

    public int getIconSource() {
        return iconSource;
    }

    @Override
    public String toString() {
        return super.toString() + "&iconId=" + iconId + "&iconUrl=" + iconUrl + "&tabs=" + IconTabs.TabStatus.getStatus(tabs);
    }
}
