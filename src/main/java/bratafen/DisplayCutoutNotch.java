/*
 * Reads the notch from the platform window insets on API 28 and later, taking the first bounding
 * rect of the decor view's display cutout. Below API 28 an empty NotchInfo is cached. From 28 on
 * nothing is cached, so each call queries the window again.
 */
package bratafen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.annotation.RequiresApi;

import log.Logger2;
import notch.Notch;
import notch.NotchInfo;

import java.util.List;

/**
 * 通过系统 DisplayCutout 获取刘海区域
 */
public class DisplayCutoutNotch implements Notch {

    private NotchInfo notchInfo;

    @RequiresApi(api = Build.VERSION_CODES.P)
    private NotchInfo getDisplayCutoutRect(Context context) {
        View decorView;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            decorView = window.getDecorView();
        } else {
            return null;
        }

        // Zero width means the decor view has not been laid out yet. Null is then returned, and
        // getNotch handles it like the non-Activity case.
        if (decorView.getWidth() == 0) {
            return null;
        }

        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return new NotchInfo();
        }

        DisplayCutout displayCutout = insets.getDisplayCutout();
        if (displayCutout == null) {
            return new NotchInfo();
        }

        List<Rect> rectList = displayCutout.getBoundingRects();
        if (rectList.isEmpty()) {
            return new NotchInfo();
        } else {
            // Only the first rect is kept; any further cutout rects in the list are ignored.
            return new NotchInfo(rectList.get(0));
        }
    }


    @Override
    public NotchInfo getNotch(Context context) {
        if (notchInfo != null) {
            return notchInfo;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            notchInfo = new NotchInfo();
            return notchInfo;
        }

        try {
            NotchInfo info = getDisplayCutoutRect(context);
            if (info == null) { // 与Activity相关
                return new NotchInfo();
            }

            // hasNotch is cleared explicitly when the cutout reports an empty rect, so callers do
            // not act on a zero-area notch.
            if (info.getRect().isEmpty()) {
                info.setHasNotch(false);
            }
            return info;
        } catch (Exception e) {
            Logger2.logException("AndroidPNotch", e);
            return new NotchInfo();
        }
    }
}
