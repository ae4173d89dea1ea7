/*
 * Full-screen, non-dismissable dialog that shows an anti-addiction message and whose single button
 * logs the user out and ends the process. onCreate sets up the window, inflates the layout with
 * the plugin context, sets it as content and then binds views. Back presses, outside touches and
 * cancel are all blocked, so the button is the only way out.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import res.ResourceUtil;

public class AntiAddictDialog extends Dialog {

  private final AntiAddictRet antiAddictRet;

  public AntiAddictDialog(@NonNull Context context, AntiAddictRet antiAddictRet) {
    super(context);
    // Owner activity is set only when the context is an Activity; other contexts leave it unset.
    if (context instanceof Activity) {
      setOwnerActivity((Activity) context);
    }
    this.antiAddictRet = antiAddictRet;
  }

  private void setupWindow() {
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    Window window = getWindow();
    if (window != null) {
      WindowManager.LayoutParams wlp = window.getAttributes();
      wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
      wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
      window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
      // requestFeature throws if called after content is set, which is why onCreate calls
      // setupWindow before setContentView.
      window.requestFeature(Window.FEATURE_NO_TITLE);
      window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
      window.setAttributes(wlp);
      window.setGravity(Gravity.CENTER);
    }
  }

  private void bindViews() {

    TextView btn = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_zenvario_dialog_button"));
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        YSDKApi.logout();
        // System.exit ends the whole process right after logout, so nothing after this handler
        // runs.
        System.exit(0);
      }
    });

    // With no result, the button still works but the title and content keep the layout's default
    // text.
    if (antiAddictRet == null) {
      return;
    }

    TextView title = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_zenvario_dialog_title"));
    title.setText(antiAddictRet.title);

    TextView content = findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_zenvario_dialog_content"));
    content.setText(antiAddictRet.content);
  }

  @Override
  public void onBackPressed() {
    // 屏蔽返回键
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupWindow();

    LayoutInflater inflater = LayoutInflater.from(YsdkCore.getInstance().getPluginContext());
    View dialogView = inflater.inflate(ResourceUtil.getLayoutIdByName("com_tencent_ysdk_zenvario_dialog"), null);

    // The inflated view wraps its content and is centered inside the full-screen transparent
    // window.
    FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    viewParams.gravity = Gravity.CENTER;
    setContentView(dialogView, viewParams);

    bindViews();
  }
}
