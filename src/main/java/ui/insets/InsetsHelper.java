/*
 * Lets a view react to window insets relative to the padding it had when the listener was
 * attached. applyInsets records that padding and installs a compat listener. On each dispatch,
 * that listener hands a fresh copy of the padding to the caller's InsetsListener. It then requests
 * insets, waiting for the view to attach if needed.
 */
package ui.insets;

import android.view.View;

import compat.OnApplyInsetsListener;
import compat.ViewInsetsCompat;
import compat.WindowInsetsCompat;

public class InsetsHelper {

    public interface InsetsListener {
        WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, RelativePadding initialPadding);
    }

    /**
     * Mutable padding values. applyInsets fills left from the start padding and right from the end
     * padding.
     */
    public static class RelativePadding {
        public int left, top, right, bottom;

        public RelativePadding(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public RelativePadding(RelativePadding other) {
            left = other.left;
            top = other.top;
            right = other.right;
            bottom = other.bottom;
        }
    }

    public static void applyInsets(View view, final InsetsListener listener) {
        final RelativePadding padding = new RelativePadding(
                ViewInsetsCompat.getPaddingStart(view),
                view.getPaddingTop(),
                ViewInsetsCompat.getPaddingEnd(view),
                view.getPaddingBottom()
        );
        ViewInsetsCompat.setOnApplyWindowInsetsListener(view, new OnApplyInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                // A new copy each time lets the listener change it freely, without those changes
                // carrying into the next dispatch.
                return listener.onApplyWindowInsets(view, insets, new RelativePadding(padding));
            }
        });
        requestInsets(view);
    }

    public static void requestInsets(View view) {
        if (ViewInsetsCompat.isAttachedToWindow(view)) {
            ViewInsetsCompat.requestApplyInsets(view);
        } else {
            // We need to wait until we're attached
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removed first, so the request fires only on the first attach.
                    v.removeOnAttachStateChangeListener(this);
                    ViewInsetsCompat.requestApplyInsets(v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }
}
