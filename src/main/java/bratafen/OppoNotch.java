/*
 * Checks a package-manager system feature for presence and reads the notch corners from a system
 * property via reflection on android.os.SystemProperties. detectRect parses the two corners and
 * builds the rect directly rather than via computeRect, swapping x and y in landscape. An empty
 * property returns null.
 */
package bratafen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;

import device.DeviceInfo2;
import errors.ErrorMessages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * OPPO 刘海屏：从系统属性读取刘海区域，格式为 "x1,y1:x2,y2"
 *
 */
public class OppoNotch extends AbstractNotch {

    private static String getOppoHeteromorphism() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class clazz = Class.forName("android.os.SystemProperties");
        Method method = clazz.getMethod("get",String.class);
        // The receiver is null because get is invoked as a static method.
        return (String)method.invoke(null,"ro.oppo.screen.heteromorphism");
    }

    @Override
    protected Rect detectRect(Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        String notch = getOppoHeteromorphism();
        if (!TextUtils.isEmpty(notch)) {
            // Example "378,0:702,80" (portrait pixels): portrait gives left 378, top 0, right 702,
            // bottom 80, landscape the same rect turned onto the left edge. Input
            // without ':' or ',' throws, and getNotch turns that into no notch.
            String[] splitNotch = notch.split(":");
            String firstNotch = splitNotch[0];
            String secondNotch = splitNotch[1];
            String[] firstCorner = firstNotch.split(",");
            String[] secondCorner = secondNotch.split(",");
            Rect rect = new Rect();
            int orientation = DeviceInfo2.getOrientation(context);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                rect.left = ErrorMessages.parseIntOrDefault(firstCorner[0], 0);
                rect.top = ErrorMessages.parseIntOrDefault(firstCorner[1], 0);
                rect.right = ErrorMessages.parseIntOrDefault(secondCorner[0], 0);
                rect.bottom = ErrorMessages.parseIntOrDefault(secondCorner[1], 0);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape swaps each corner's x and y, so a notch given along the top edge is
                // placed along the left edge.
                rect.left = ErrorMessages.parseIntOrDefault(firstCorner[1], 0);
                rect.top = ErrorMessages.parseIntOrDefault(firstCorner[0], 0);
                rect.right = ErrorMessages.parseIntOrDefault(secondCorner[1], 0);
                rect.bottom = ErrorMessages.parseIntOrDefault(secondCorner[0], 0);
            }
            // Any orientation other than portrait or landscape returns an all-zero rect.
            return rect;
        }
        // Reached only when the property is empty. getNotch then passes this null straight to the
        // NotchInfo constructor.
        return null;
    }

    @Override
    protected boolean hasNotch(Context context) {
        // Presence comes from a declared system feature, so unlike the other detectors this check
        // needs no reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
