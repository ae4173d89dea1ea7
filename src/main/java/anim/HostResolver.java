/*
 * Builds animators for a view shown in its own window. Slides animate an int, write it into the
 * window layout's x or y and push each step to the window manager. Fades animate the view's alpha.
 * The delay moves nothing and only takes time, for pauses in a sequence; callers set durations and
 * start them.
 */
package anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

/**
 * Animators for a view in its own window: slide (along the window's x or y), fade and a pause.
 */
public class HostResolver {

    public static Animator createSlide(final View view, final WindowManager.LayoutParams params,
                                       final WindowManager windowManager, final boolean horizontal, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (horizontal) {
                    params.x = (Integer) animation.getAnimatedValue();
                } else {
                    // Only the chosen coordinate changes; the other keeps whatever params already
                    // held.
                    params.y = (Integer) animation.getAnimatedValue();
                }
                // Skipping the update once the view is detached stops a running slide from calling
                // updateViewLayout on a removed view, which would throw.
                if (view.isAttachedToWindow()) {
                    windowManager.updateViewLayout(view, params);
                }
            }
        });
        return animator;
    }

    public static Animator createFade(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
    }

    public static Animator createDelay(long millis) {
        // The 0-to-1 values are never read; the animator exists only to last millis, for example
        // 300 ms between two steps of a sequence.
        ValueAnimator delay = ValueAnimator.ofInt(0, 1);
        delay.setDuration(millis);
        return delay;
    }
}
