package ui.insets;

import android.view.View;

import compat.OnApplyInsetsListener;
import compat.ViewInsetsCompat;
import compat.WindowInsetsCompat;

public class InsetsHelper {

    public interface InsetsListener {
        WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, Insets2 insets2);
    }

    public static class Insets2 {
        public int left, top, right, bottom;

        public Insets2(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public Insets2(Insets2 other) {
            left = other.left;
            top = other.top;
            right = other.right;
            bottom = other.bottom;
        }
    }

    public static void applyInsets(View view, final InsetsListener listener) {
        final Insets2 insets = new Insets2(
                ViewInsetsCompat.getPaddingStart(view),
                view.getPaddingTop(),
                ViewInsetsCompat.getPaddingEnd(view),
                view.getPaddingBottom()
        );
        ViewInsetsCompat.setOnApplyWindowInsetsListener(view, new OnApplyInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets2) {
                return listener.onApplyWindowInsets(view, insets2, new Insets2(insets));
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
