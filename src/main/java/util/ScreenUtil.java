package util;

import android.content.Context;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /** Width the float ball keeps clear at the right screen edge: the notch's band there, if any. */
    public static int getEdgeInset(Context context) {
        return app.icon.BubbleManager.getInstance().getSafeInsets(context).right;
    }
}
