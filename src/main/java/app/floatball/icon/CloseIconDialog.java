package app.floatball.icon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import app.icon.BubbleManager;
import cutout.CutoutHelper;
import app.stat.StatReporter;
import com.tencent.ysdk.shell.framework.YsdkCore;
import log.Logger2;
import iconconfig.IconConfig;
import ball.CloseListener;
import ball.IconPrefs;
import login.LoginManager;
import res.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/*
  关闭悬浮球确认弹窗
 */
public class CloseIconDialog extends Dialog {
    /**
     * Toggled by the no-tips box. It is saved as no-tips flag 1 only from the confirm or cancel
     * button, so closing with back or an outside touch saves nothing.
     */
    private boolean noTipsChecked;
    private TextView closeText;
    private CloseListener closeListener;
    private ImageView closeIcon;
    private View noTipsBox;

    @ColorInt
    private int selectedTextColor;
    @ColorInt
    private int normalTextColor;
    @DrawableRes
    private int selectedIconRes;
    @DrawableRes
    private int normalIconRes;

    /**
     * The owner activity is set only when the context is an Activity. Any other context is still
     * accepted.
     */
    public CloseIconDialog(@NonNull Context context, CloseListener closeListener) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        this.closeListener = closeListener;
        selectedIconRes = ResourceUtil.getDrawableIdByName("com_tencent_ysdk_icon_close_check_box_selected");
        normalIconRes = ResourceUtil.getDrawableIdByName("com_tencent_ysdk_icon_close_check_box_normal");
        normalTextColor = Color.parseColor("#a6ffffff");
        selectedTextColor = Color.parseColor("#ffffffff");
    }

    /**
     * The threshold 3 matches the one in initViews, so the report tells whether the no-tips box
     * was visible. A count of 2 gives "false"/"null" and a count of 3 gives "true"/"false".
     */
    private Map buildReportParams(int closeIconShowCount) {
        Map<String, String> params = new HashMap<>();
        if (closeIconShowCount >= 3) {
            params.put("showNoTipsBox", "true");
            params.put("chooseNoTips", "false");
        } else {
            params.put("showNoTipsBox", "false");
            params.put("chooseNoTips", "null");
        }
        params.put("icon_source", String.valueOf(IconConfig.getInstance().getSource()));
        return params;
    }

    /**
     * The count is read before it is incremented, so the report carries the count this dialog was
     * shown with. For example, a stored 2 reports showNoTipsBox "false" and stores 3, so the next
     * dialog shows the box.
     */
    private void onConfirmClose() {
        int count = IconPrefs.getShowCount(LoginManager.getInstance().getLoginRecord().open_id);
        Map<String, String> params = buildReportParams(count);
        params.put("closeResult", "close");
        //次数加1
        IconPrefs.setShowCount(LoginManager.getInstance().getLoginRecord().open_id, count + 1);
        // Only 1 is ever written here, so unchecking the box never clears a flag stored earlier.
        // Once the flag is 1, shouldShowCloseIcon returns false.
        if (noTipsChecked) {
            IconPrefs.setNoTipsFlag(LoginManager.getInstance().getLoginRecord().open_id, 1);
        }
        StatReporter.reportEvent("YSDK_Icon_Close_Window_Close", 0, "icon close window close", params, System.currentTimeMillis(), true);
    }

    private void updateCheckState(boolean selected) {
        if (selected) {
            closeIcon.setImageResource(selectedIconRes);
            closeText.setTextColor(selectedTextColor);
        } else {
            closeIcon.setImageResource(normalIconRes);
            closeText.setTextColor(normalTextColor);
        }
    }


    /**
     * The show count is not incremented here, so only confirmed closes move it towards the
     * threshold. Any failure in the body is only logged, and the click handler still dismisses.
     */
    private void onCancelClose() {
        try {
            int showCount = IconPrefs.getShowCount(LoginManager.getInstance().getLoginRecord().open_id);
            Map<String, String> params = buildReportParams(showCount);
            params.put("closeResult", "stillUse");
            BubbleManager.getInstance().hide();
            if (noTipsChecked) {
                IconPrefs.setNoTipsFlag(LoginManager.getInstance().getLoginRecord().open_id, 1);
            }
            StatReporter.reportEvent("YSDK_Icon_Close_Window_Close", 0, "icon close window close", params, System.currentTimeMillis(), true);
        } catch (Exception e) {
            Logger2.info("YSDK.IconCloseDialog", e.getLocalizedMessage());
        }
    }

    private void setupWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d9000000")));
            // requestFeature must run before content is set, or Android throws. That is why
            // onCreate calls setupWindow before setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);

            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Runs after setContentView, since the views are looked up in the inflated layout.
     */
    private void initViews() {
        findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_confirm_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Persisting and reporting happen first, then dismiss, and only after that does
                // the listener run.
                onConfirmClose();
                dismiss();
                if (closeListener != null) {
                    closeListener.onConfirm();
                }
            }
        });

        findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_cancel_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClose();
                dismiss();
                if (closeListener != null) {
                    closeListener.onCancel();
                }
            }
        });

        closeIcon = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_close_icon"));
        closeText = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_close_icon_text"));
        noTipsBox = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_ll_close_floating_ball_not_tips"));
        noTipsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTipsChecked = !noTipsChecked;
                updateCheckState(noTipsChecked);

                try {

                    int showCount = IconPrefs.getShowCount(LoginManager.getInstance().getLoginRecord().open_id);
                    Map<String, String> params = buildReportParams(showCount);
                    params.put("chooseNoTips", String.valueOf(noTipsChecked));
                } catch (Exception e) {
                    StatReporter.logError(null, e);
                    Logger2.error("YSDK.IconCloseDialog", e);
                }

            }
        });
        // The box is made visible only here, from the third show on (count 3 or more). This uses
        // the same threshold as buildReportParams.
        int showCount = IconPrefs.getShowCount(LoginManager.getInstance().getLoginRecord().open_id);
        if (showCount >= 3) {
            noTipsBox.setVisibility(View.VISIBLE); // 第三次才显示
        }
        // Exposure is reported once per onCreate, before either button is pressed.
        reportExposure();
    }

    /**
     * Returns true unless the user's no-tips flag is exactly 1.
     */
    public static boolean shouldShowCloseIcon() {
        return IconPrefs.getNoTipsFlag(LoginManager.getInstance().getLoginRecord().open_id) != 1;
    }

    private void reportExposure() {
        Map<String, String> params = new HashMap<>();
        params.put("icon_source", String.valueOf(IconConfig.getInstance().getSource()));
        StatReporter.reportEvent("YSDK_Icon_Close_Window_Exposure", 0, "icon close window show", params, System.currentTimeMillis(), true);
    }

    /**
     * Any exception is swallowed, so the dialog still shows with the window set up in setupWindow.
     * The cutout part runs only on API 28 and above.
     */
    private void applyFullscreenWindow() {
        try {
            Window w = getWindow();
            if (w == null) return;
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attrs = w.getAttributes();
                CutoutHelper.setCutoutMode(attrs, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                w.setAttributes(attrs);
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        // The layout is inflated with YsdkCore's plugin context rather than getContext(). The root is
        // null, so the layout params are passed to setContentView explicitly.
        View contentView = LayoutInflater.from(YsdkCore.getInstance().getPluginContext()).inflate(ResourceUtil.getLayoutIdByName("com_tencent_ysdk_icon_close_pop_view"), null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setContentView(contentView, params);

        // Runs after setContentView so that the decor view already exists.
        applyFullscreenWindow();

        initViews();
    }
}
