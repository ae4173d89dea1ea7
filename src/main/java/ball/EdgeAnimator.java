package ball;

import android.view.View;

/**
 * Docks the float ball at an edge (see SnapState for the edge states).
 */
public interface EdgeAnimator {
    void onStateChange(int state, SnapState snapState);

    void cancel();

    void onViewReleased(View view);
}
