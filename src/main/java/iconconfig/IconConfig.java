package iconconfig;

import assistant.GameAssistantResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The float ball's config from the last good GameAssistantResponse.
 */
public class IconConfig {
    private static volatile IconConfig instance;

    private String menuConfig = "";
    private int statusCode;
    private int iconPosition;
    private String iconUrl = "";
    private List<IconTabs> tabList = new ArrayList<>();
    private int source;
    private boolean iconEnabled = false;

    private IconConfig() {
    }

    public static IconConfig getInstance() {
        if (instance == null) {
            synchronized (IconConfig.class) {
                if (instance == null) {
                    instance = new IconConfig();
                }
            }
        }
        return instance;
    }

    /** The source of the config held, sent with the next request (0 before the first). */
    public int getSourceType() {
        return source;
    }

    /** Where the server says the config held came from; reported as icon_source. */
    public int getSource() {
        return source;
    }

    public void setMenuConfig(String menuConfig) {
        this.menuConfig = menuConfig;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** The edge the ball starts at before the player moves it (SnapState's edge states). */
    public int getIconPosition() {
        return iconPosition;
    }

    public void setIconPosition(int iconPosition) {
        this.iconPosition = iconPosition;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<IconTabs> getTabList() {
        return tabList;
    }

    public void setTabList(List<IconTabs> tabList) {
        this.tabList = tabList;
    }

    /** null when no tab has that id. */
    public IconTabs getTab(String id) {
        for (IconTabs tab : tabList) {
            if (tab.id.equals(id)) {
                return tab;
            }
        }
        return null;
    }

    /** A new config enables the icon until setIconEnabled(false). */
    public void setResponse(GameAssistantResponse response) {
        this.source = response.getIconSource();
        this.iconEnabled = true;
    }

    public void setIconEnabled(boolean enabled) {
        this.iconEnabled = enabled;
    }

    public boolean canShowIcon() {
        return iconEnabled;
    }
}
