/*
 * Detects presence by reflectively calling a static isFeatureSupport(int) with 32 on a class
 * loaded from the context's class loader. The notch gets a fixed size of 100 by 27 dp, converted
 * with the display density and centred by computeRect.
 */
package bratafen;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * vivo 刘海屏：宽 100dp，高 27dp
 *
 */
public class VivoNotch extends AbstractNotch {

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private int getNotchHeight(Context context) {
        float density = getDensity(context);
        // Example: density 3.0 gives 81 px high and 300 px wide. The int cast truncates, so
        // density 2.75 gives 74 rather than 74.25.
        return (int) (27 * density);
    }

    private int getNotchWidth(Context context) {
        return (int) (getDensity(context) * 100);
    }

    @Override
    protected Rect detectRect(Context context) {
        int w = getNotchWidth(context);
        int h = getNotchHeight(context);
        return computeRect(context, w, h);
    }

    @Override
    protected boolean hasNotch(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ClassLoader cl = context.getClassLoader();
        // vivo's feature class; where it is absent, getNotch reports no notch.
        Class ftFeature = cl.loadClass("android.util.FtFeature");
        Method hasNotch = ftFeature.getMethod("isFeatureSupport", int.class);
        return (boolean)hasNotch.invoke(ftFeature, 32);
    }
}
