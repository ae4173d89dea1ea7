package notch;

import android.content.Context;

/**
 * One way of finding the screen's notch (a vendor API or the platform's display cutout).
 */
public interface Notch {
    NotchInfo getNotch(Context context);
}
