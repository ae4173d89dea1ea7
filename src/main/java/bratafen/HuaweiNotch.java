/*
 * Loads HwNotchSizeUtil through the context's class loader and calls its static methods
 * reflectively. hasNotchInScreen decides presence, and getNotchSize supplies the width and height
 * that computeRect centres on the screen edge.
 */
package bratafen;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 华为刘海屏判断
 */
public class HuaweiNotch extends AbstractNotch {

    private int[] getHuaweiNotchSize(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ClassLoader cl = context.getClassLoader();
        Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
        Method getNotchSize = hwNotchSizeUtil.getMethod("getNotchSize");
        // invoke gets the Class as receiver, which is ignored for a static method. The returned
        // array is read as width at index 0 and height at index 1.
        return (int[]) getNotchSize.invoke(hwNotchSizeUtil);
    }

    @Override
    protected Rect detectRect(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        int[] notchSize = getHuaweiNotchSize(context);
        // A null array yields a zero-size rect rather than an exception, so getNotch still builds
        // its NotchInfo from that rect.
        if (notchSize == null) {
            return computeRect(context, 0, 0);
        }
        return computeRect(context, notchSize[0], notchSize[1]);
    }

    @Override
    protected boolean hasNotch(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ClassLoader cl = context.getClassLoader();
        Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
        Method hasNotch = hwNotchSizeUtil.getMethod("hasNotchInScreen");
        return (boolean)hasNotch.invoke(hwNotchSizeUtil);
    }
}
