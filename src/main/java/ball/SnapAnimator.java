package ball;

/**
 * Lets the docked float ball peek out of its edge (see SnapState for the edge states).
 */
public interface SnapAnimator {
    void onStateChange(int state, SnapState snapState);

    void cancel();
}
