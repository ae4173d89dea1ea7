/*
 * Always reports no notch, building one empty NotchInfo on the first call and returning that same
 * instance afterwards.
 */
package bratafen;

import android.content.Context;

import notch.Notch;
import notch.NotchInfo;

/**
 * 没有刘海
 */
public class DefaultNotch implements Notch {

    private NotchInfo notchInfo;
    @Override
    public NotchInfo getNotch(Context context) {
        if (notchInfo != null) {
            return notchInfo;
        }
        notchInfo = new NotchInfo();
        return notchInfo;
    }
}
