/*
 * Launch screen that plays a splash and, while the terms are not yet accepted, shows the agreement
 * text with two links plus agree and refuse buttons. Agreeing, or the splash ending with agreement
 * already stored, leads into initSdkAndFinish, which starts the delegate's SDK and the analytics
 * library and then closes the screen. Refusing ends the process.
 */
package com.quarorio.cocos.libandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.commonsdk.UMConfigure;

public class ProtocolConfirmActivity extends Activity {

    /**
     * Tapping a bracketed title opens its page; LinkMovementMethod is what passes taps on the text
     * view to the spans.
     */
    private void setupAgreementText() {
        TextView agreementText = (TextView) findViewById(IdRes.agreementText);
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        Activity activity = this;
        spanString.append("感谢您使用本产品，请在使用前认真阅读\n" +
            "《隐私声明》，《用户协议》确认同意后即可开启服务。使用过程中，我们将在根据具体功能需要获取集项手机权限时，再次请您确认同意，并在条款说明的范围内收集、使用、共享并保护您的个人信息;如您拒绝开启权限，将不影响其他功能的使用。\n" +
            "客服QQ：100000000");
        ClickableSpan clickablespanPrivate = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, PrivateActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(ColorRes.linkColor));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickablespanProtocol = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, ProtocolActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(ColorRes.linkColor));
                ds.setUnderlineText(false);
            }
        };
        // Offsets count chars of the appended text: the first line is 18 characters plus a
        // newline, so the first bracketed title spans 19 to 25, end exclusive, and the second
        // spans 26 to 32; editing the text means recounting them.
        spanString.setSpan(clickablespanPrivate,19,25, 0);
        spanString.setSpan(clickablespanProtocol,26,32, 0);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spanString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Refusing kills the process directly, skipping the analytics notice that SdkManager.exitApp
     * sends first.
     */
    private static void exitProcess(View v) {
        Process.killProcess(Process.myPid());
    }

    /**
     * Agreement is stored first, so later launches skip the agreement UI.
     */
    private void onAgree(View v) {
        SdkManager.getInstance().setAgreed();
        initSdkAndFinish();
    }

    private void onSplashFinished(ViewGroup splashContainer) {
        Log.d("PCA", "playSplash over");
        splashContainer.setVisibility(View.INVISIBLE);
        // Without stored agreement the screen stays open, waiting on the buttons.
        if (SdkManager.getInstance().isAgreed()) {
            initSdkAndFinish();
        }
    }

    private void initSdkAndFinish() {
        SdkManager.getInstance().prepare();
        Context context = SdkManager.getInstance().getApplication();
        // Analytics is fully initialized only after agreement, with the app key and channel name
        // read from string resources.
        UMConfigure.init(context, context.getResources().getString(StringRes.appKey), context.getResources().getString(StringRes.channelName), UMConfigure.DEVICE_TYPE_PHONE, "");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.confirmLayout);

        SdkManager.enableCutoutMode(getWindow());

        FrameLayout splashContainer = (FrameLayout) findViewById(IdRes.splashContainer);
        if (!SdkManager.getInstance().isAgreed()) {
            setupAgreementText();
            Button buttonRefuse = (Button) findViewById(IdRes.refuseButton);
            Button buttonAgree = (Button) findViewById(IdRes.agreeButton);
            buttonRefuse.setOnClickListener(ProtocolConfirmActivity::exitProcess);
            buttonAgree.setOnClickListener(this::onAgree);
        }

        Log.d("PCA", "playSplash");
        // The delegate builds the splash runnable; its finish callback hides the container and may
        // complete startup.
        SdkManager.getInstance().playSplash(this, splashContainer,() -> onSplashFinished(splashContainer));
    }
}
