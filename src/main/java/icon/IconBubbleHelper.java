package icon;

/**
 * Lets the icon's helpers redraw its red point and bubble through the registered module.
 */
public class IconBubbleHelper {
    public static void showBubble(String iconId, boolean show) {
        IconManager.getInstance().showBubble(iconId, show);
    }
}
