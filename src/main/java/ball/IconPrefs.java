package ball;

import android.graphics.Point;

import util.Prefs;

/**
 * The float ball's stored state per player (open id): how often the close was confirmed, the
 * "don't remind" flag (1 = close without asking) and the docked position.
 */
public class IconPrefs {

    public static int getShowCount(String openId) {
        return (Integer) Prefs.get("icon_close_count_" + openId, 0);
    }

    public static void setShowCount(String openId, int count) {
        Prefs.put("icon_close_count_" + openId, count);
    }

    public static int getNoTipsFlag(String openId) {
        return (Integer) Prefs.get("icon_close_no_tips_" + openId, 0);
    }

    public static void setNoTipsFlag(String openId, int flag) {
        Prefs.put("icon_close_no_tips_" + openId, flag);
    }

    public static void savePosition(String openId, int x, int y) {
        Prefs.put("icon_position_" + openId, x + "," + y);
    }

    /** null when no position was saved for openId. */
    public static Point getPosition(String openId) {
        String saved = (String) Prefs.get("icon_position_" + openId, "");
        int comma = saved.indexOf(',');
        if (comma < 0) {
            return null;
        }
        return new Point(Integer.parseInt(saved.substring(0, comma)), Integer.parseInt(saved.substring(comma + 1)));
    }
}
