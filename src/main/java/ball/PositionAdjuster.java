package ball;

import android.graphics.Point;
import android.view.View;

/**
 * Moves a target position of the float ball (window x/y, changed in place) before it is used.
 */
public interface PositionAdjuster {
    void adjustPosition(View view, Point point);
}
