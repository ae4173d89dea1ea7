package ball;

import android.view.View;

/**
 * The float ball as the animators see it. Edge states: 0 left, 1 right, 2 top, 3 bottom.
 */
public interface SnapState {
    View getView();

    int getWidth();

    int getHeight();
}
