package compat;

import android.view.View;

/**
 * Receives the window insets applied to a view; returns the insets to pass on.
 */
public interface OnApplyInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
