package iconconfig;

import java.util.List;

/**
 * One tab of the float ball's menu: an H5 page, and the time of its newest content (for its red
 * point).
 */
public class IconTabs {
    public String id = "";
    public String name = "";
    public String url = "";
    /** Epoch seconds, as text. */
    public String ts = "0";

    public static class TabStatus {
        /** The tab ids, comma-separated, or "empty"; reported with the icon config. */
        public static String getStatus(List<IconTabs> tabs) {
            if (tabs == null || tabs.isEmpty()) {
                return "empty";
            }
            StringBuilder sb = new StringBuilder();
            for (IconTabs tab : tabs) {
                sb.append(sb.length() > 0 ? "," : "").append(tab.id);
            }
            return sb.toString();
        }
    }
}
