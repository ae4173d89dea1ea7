package cutout;

import android.os.Build;
import android.view.WindowManager;

/**
 * Lets a window draw into the display cutout (notch) area.
 */
public class CutoutHelper {

    /**
     * @param mode a WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_* value
     */
    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = mode;
        }
    }
}
