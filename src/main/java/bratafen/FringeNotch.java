/*
 * Detects the notch through a static boolean field read reflectively from a system feature class.
 * The size comes from the platform dimen resources fringe_width and fringe_height, and computeRect
 * centres it. getDimensionPixelSize already returns pixels, and a missing resource (id 0) leaves
 * that size at 0.
 */
package bratafen;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.Field;

/**
 * fringe(边)：Flyme 刘海屏判断
 * 单位转换，dp --> px
 *
 */
public class FringeNotch extends AbstractNotch {

    private int getFringeWidth(Context context) {
        int resourceId = context.getResources().getIdentifier("fringe_width", "dimen", "android");
        int width = 0;
        if (resourceId > 0) {
            width = context.getResources().getDimensionPixelSize(resourceId);
        }
        return width;
    }

    private int getFringeHeight(Context context) {
        int height = 0;
        int resourceId = context.getResources().getIdentifier("fringe_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    @Override
    protected Rect detectRect(Context context) {
        int h = getFringeHeight(context);
        int w = getFringeWidth(context);
        return computeRect(context, w, h);
    }

    @Override
    protected boolean hasNotch(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // A missing class or field throws here, and getNotch turns that into a cached empty
        // NotchInfo.
        Class clazz = Class.forName("flyme.config.FlymeFeature");
        Field field = clazz.getDeclaredField("IS_FRINGE_DEVICE");
        return (boolean)field.get(null);
    }
}
