package compat;

import android.view.WindowInsets;

/**
 * Holds the platform's WindowInsets as they pass through an OnApplyInsetsListener.
 */
public class WindowInsetsCompat {
    private final WindowInsets insets;

    public WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }
}
