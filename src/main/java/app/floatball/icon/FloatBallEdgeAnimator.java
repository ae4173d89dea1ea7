package app.floatball.icon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YsdkCore;

import util.ScreenUtil;
import ball.EdgeAnimator;
import ball.IconPrefs;
import ball.PositionAdjuster;
import ball.SnapState;
import login.LoginManager;

/**
 * Slides the ball half past the chosen edge while fading it to 0.35 over 300 ms, then stores the
 * final position.
 */
public class FloatBallEdgeAnimator implements EdgeAnimator {
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private PositionAdjuster listener;
    private AnimatorSet animatorSet;
    private Point tempPoint = new Point();
    private boolean animating;

    public FloatBallEdgeAnimator(PositionAdjuster listener, @NonNull WindowManager.LayoutParams params, @NonNull WindowManager manager) {
        this.listener = listener;
        this.layoutParams = params;
        this.windowManager = manager;
    }


    /**
     * Returns the shared tempPoint, so the next call overwrites the result. The listener adjusts
     * the point before the half-size offset is applied.
     */
    private Point computeTargetPosition(View view, int state) {
        int screenWidth = ScreenUtil.getScreenWidth(YsdkCore.getInstance().getCurrentActivity());
        int screenHeight = ScreenUtil.getScreenHeight(YsdkCore.getInstance().getCurrentActivity());
        int screenInset = ScreenUtil.getEdgeInset(YsdkCore.getInstance().getCurrentActivity());
        tempPoint.x = layoutParams.x;
        tempPoint.y = layoutParams.y;
        switch (state) {
            case 2: // top edge
                tempPoint.y = 0;
                dispatchPosition(view, tempPoint);
                // Float division, then truncation toward zero. For example, x 0 with width 120
                // ends at -60 in the left case.
                tempPoint.y = (int) (tempPoint.y - view.getMeasuredHeight() / 2F);
                break;

            case 3: // bottom edge
                tempPoint.y = screenHeight - view.getMeasuredHeight();
                dispatchPosition(view, tempPoint);
                tempPoint.y = (int) (tempPoint.y + view.getMeasuredHeight() / 2F);
                break;

            case 1: // right edge
                // The edge uses getWidth but the offset uses measured width. For example, screen
                // 1080, width 120 and inset 0 give 960, then 1020.
                tempPoint.x = screenWidth - view.getWidth() - screenInset;
                dispatchPosition(view, tempPoint);
                tempPoint.x = (int) (tempPoint.x + view.getMeasuredWidth() / 2F);
                break;
            default: // left edge
                tempPoint.x = 0;
                dispatchPosition(view, tempPoint);
                tempPoint.x = (int) (tempPoint.x - view.getMeasuredWidth() / 2F);
        }
        return tempPoint;
    }

    private void updateAxisPosition(int state, View view, float value) {
        try {
            if (isHorizontalEdge(state)) {
                // The animated value is truncated. If updateViewLayout throws, for example because
                // the view is detached, the trace is printed and the animation keeps running.
                layoutParams.x = (int) value;
            } else {
                layoutParams.y = (int) value;
            }
            windowManager.updateViewLayout(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchPosition(View view, Point point) {
        if (listener != null) {
            listener.adjustPosition(view, point);
        }
    }


    private boolean isHorizontalEdge(int state) {
        // States 0 and 1 move x; every other state moves y.
        return state == 0 || state == 1;
    }


    private Animator createFadeAnimator(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1F, 0.35F);
    }

    private Animator createEdgeAnimator(View view, int state) {
        Point p = computeTargetPosition(view, state);
        final ValueAnimator valueAnimator;
        if (isHorizontalEdge(state)) {
            valueAnimator = ValueAnimator.ofFloat(layoutParams.x, p.x);
        } else {
            valueAnimator = ValueAnimator.ofFloat(layoutParams.y, p.y);
        }
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                // The flags are replaced, not OR'd. FLAG_LAYOUT_NO_LIMITS lets the window sit half
                // off screen. The change takes effect on the next updateViewLayout.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so a cancelled slide still
                // saves its partial position.
                animating = false;
                IconPrefs.savePosition(LoginManager.getInstance().getLoginRecord().open_id,
                        layoutParams.x,
                        layoutParams.y);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (value instanceof Float) {
                    updateAxisPosition(state, view, (Float) value);
                }
            }
        });
        return valueAnimator;
    }


    @Override
    public void onStateChange(int state, SnapState snapState) {
        // The previous set is cancelled first, so only one set moves the ball.
        cancel();
        animatorSet = new AnimatorSet();
        Animator fadeAnimator = createFadeAnimator(snapState.getView());
        Animator edgeAnimator = createEdgeAnimator(snapState.getView(), state);
        animatorSet.playTogether(fadeAnimator, edgeAnimator);
        // The 300 ms duration applies to both the fade and the slide.
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    @Override
    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    public void onViewReleased(View view) {

    }
}
