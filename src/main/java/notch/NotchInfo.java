package notch;

import android.graphics.Rect;

/**
 * The notch area in screen pixels. The no-argument form, and a null rect, mean no notch.
 */
public class NotchInfo {
    private final Rect rect;
    private boolean hasNotch;

    public NotchInfo() {
        this(null);
    }

    public NotchInfo(Rect rect) {
        this.rect = rect != null ? rect : new Rect();
        this.hasNotch = rect != null;
    }

    public boolean hasNotch() {
        return hasNotch;
    }

    public void setHasNotch(boolean hasNotch) {
        this.hasNotch = hasNotch;
    }

    /** Never null; empty when nothing was found. */
    public Rect getRect() {
        return rect;
    }
}
