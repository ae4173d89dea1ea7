/*
 * Static helpers that pass straight through to the View methods of the same names, wrapping the
 * platform insets callback so listeners deal only with WindowInsetsCompat.
 */
package compat;

import android.view.View;
import android.view.WindowInsets;

/**
 * The View calls of InsetsHelper, over the platform's own insets API.
 */
public class ViewInsetsCompat {

    public static int getPaddingStart(View view) {
        return view.getPaddingStart();
    }

    public static int getPaddingEnd(View view) {
        return view.getPaddingEnd();
    }

    public static void setOnApplyWindowInsetsListener(View view, final OnApplyInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Wraps the incoming insets, lets the listener choose what to pass on, and hands
                // the platform object inside back to the view.
                return listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).toWindowInsets();
            }
        });
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
