/*
 * Shared base for vendor notch detectors. getNotch asks the subclass's hasNotch first and calls
 * detectRect only when it returns true. The resulting NotchInfo is cached in notchInfo, including
 * the empty one built when either step throws. computeRect centres a notch of a given pixel size
 * on the top edge in portrait or the left edge in landscape.
 */
package bratafen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;

import device.DeviceInfo2;
import log.Logger2;
import notch.Notch;
import notch.NotchInfo;
import util.ScreenUtil;

import java.lang.reflect.InvocationTargetException;

public abstract class AbstractNotch implements Notch {

    /**
     * Filled on the first getNotch call and returned unchanged afterwards, so a later rotation
     * does not recompute the rect.
     */
    protected NotchInfo notchInfo;

    /**
     * 按屏幕方向把刘海宽高换算成屏幕边缘居中的区域
     */
    protected Rect computeRect(Context context, int w, int h) {
        int orientation = DeviceInfo2.getOrientation(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context);
        Rect rect = new Rect();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: screen width 1080, w 324 and h 80 give left 378, right 702, top 0, bottom
            // 80. Any other orientation value leaves the rect all zero.
            rect.left = (screenWidth - w) / 2;
            rect.top = 0;
            rect.right = rect.left + w;
            rect.bottom = h;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rect.left = 0;
            rect.top = (screenHeight - h) / 2;
            rect.right = w;
            rect.bottom = rect.top + h;
        }
        return rect;
    }

    @Override
    public NotchInfo getNotch(Context context) {
        if (notchInfo != null) {
            return notchInfo;
        }
        // Reflection failures on devices without the vendor API land in the catch, which caches an
        // empty NotchInfo so the lookup is not retried.
        try {

            if (!hasNotch(context)) {
                notchInfo = new NotchInfo();
                return notchInfo;
            }
            Rect rect = detectRect(context);
            notchInfo = new NotchInfo(rect);
            return notchInfo;
        } catch (Exception e) {
            Logger2.logException("AbstractCommonNotch", e);
            notchInfo = new NotchInfo();
        }
        return notchInfo;
    }

    /**
     * 是否有刘海
     */
    protected abstract boolean hasNotch(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException;

    /**
     * 刘海区域
     */
    protected abstract Rect detectRect(Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
