package app.floatball.icon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YsdkCore;

import util.ScreenUtil;
import anim.HostResolver;

import ball.PositionAdjuster;
import ball.SnapAnimator;
import ball.SnapState;

/**
 * Plays a peek: slide in while turning opaque (300 ms), hold (500 ms), then slide back while
 * fading to 0.35 (300 ms). That makes 1100 ms in total.
 */
public class FloatBallSnapper implements SnapAnimator {
    private AnimatorSet currentAnimator;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private PositionAdjuster listener;
    private int edgeMargin;
    private final int screenWidth;
    private final int screenHeight;
    private Point tempPoint = new Point();

    public FloatBallSnapper(WindowManager.LayoutParams params, WindowManager windowManager, PositionAdjuster listener) {
        this.layoutParams = params;
        this.windowManager = windowManager;
        this.listener = listener;
        // The screen size is read once here. Later rotation or resize is not reflected in the
        // bottom and right targets.
        edgeMargin = ScreenUtil.dpToPx(YsdkCore.getInstance().getPluginContext(), 8F);
        screenWidth = ScreenUtil.getScreenWidth(YsdkCore.getInstance().getCurrentActivity());
        screenHeight = ScreenUtil.getScreenHeight(YsdkCore.getInstance().getCurrentActivity());
    }

    private AnimatorSet createSnapAnimator(int startValue, int endValue, boolean horizontal, View view) {
        // 移动动画
        Animator snapAnimator = HostResolver.createSlide(view, layoutParams, windowManager,
                horizontal, startValue, endValue);
        Animator fadeToOpaque = HostResolver.createFade(view, 0F, 1F);
        AnimatorSet openAnimator = new AnimatorSet();
        // setDuration on the set overrides the durations of its children.
        openAnimator.setDuration(300);
        openAnimator.playTogether(snapAnimator, fadeToOpaque);

        Animator waitAnimator = HostResolver.createDelay(500L);
        Animator toTransparentAnimator = HostResolver.createFade(view, 1F, 0.35F);
        Animator closeAnimator = HostResolver.createSlide(view, layoutParams, windowManager, horizontal, endValue, startValue);
        AnimatorSet closeAnimatorSet = new AnimatorSet();
        closeAnimatorSet.setDuration(300);
        closeAnimatorSet.playTogether(closeAnimator, toTransparentAnimator);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(openAnimator, waitAnimator, closeAnimatorSet);
        return animatorSet;
    }

    @Override
    public void onStateChange(int state, SnapState snapState) {
        // A running peek is cancelled, then cleared so an unknown state starts nothing.
        cancel();
        currentAnimator = null;
        switch (state) {
            case 0: // left edge
                int startX = layoutParams.x;
                int startY = layoutParams.y;
                tempPoint.x = startX;
                tempPoint.y = startY;
                if (listener != null) {
                    listener.adjustPosition(snapState.getView(), tempPoint);
                }
                // A negative adjusted x is clamped to 0, and the end point is x plus the margin.
                // For example, with 8 dp at density 3 the margin is 24 px, so an adjusted x of -10
                // ends at 24.
                if (tempPoint.x < 0) {
                    tempPoint.x = 0;
                }
                currentAnimator = createSnapAnimator(startX, tempPoint.x + edgeMargin, true, snapState.getView());
                break;
            // Whatever the current y is, the slide ends edgeMargin below the top.
            case 2: // top edge
                int topStartY = layoutParams.y;
                int topEndY = edgeMargin;
                currentAnimator = createSnapAnimator(topStartY, topEndY, false, snapState.getView());
                break;

            case 3: // bottom edge
                // The slide starts half hidden and ends fully visible with the margin. For
                // example, with height 2000, ball 100 and margin 24, it goes from 1950 to 1876.
                // Integer halves make an odd size end 1 px lower.
                int bottomStartY = screenHeight - snapState.getHeight() / 2;
                int halfHeight = snapState.getHeight() / 2;
                int bottomEndY = bottomStartY - halfHeight - edgeMargin;
                currentAnimator = createSnapAnimator(bottomStartY, bottomEndY, false, snapState.getView());
                break;

            // Same arithmetic as the bottom case, applied to width on the x axis.
            case 1: // right edge
                int rightStartX = screenWidth - snapState.getWidth() / 2;
                int halfWidth = snapState.getWidth() / 2;
                int rightEndX = rightStartX - halfWidth - edgeMargin;
                currentAnimator = createSnapAnimator(rightStartX, rightEndX, true, snapState.getView());
                break;
        }
        if (currentAnimator != null) {
            currentAnimator.start();
        }
    }

    @Override
    public void cancel() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
    }

}
